/*
 * Creates the initial essay-only flag as an observable Compose state starting at false.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TeacherStudentHistorySectionOnlyWithEssay : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
