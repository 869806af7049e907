/*
 * Creates the search-query state as an observable Compose value holding an empty string.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object TeacherStudentHistorySectionSearchQuery : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
