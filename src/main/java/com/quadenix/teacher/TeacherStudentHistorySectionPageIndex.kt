/*
 * Creates the page-index state, starting at zero, which is the first page.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object TeacherStudentHistorySectionPageIndex : () -> MutableState<Int> {
    override fun invoke() = mutableStateOf(0)
}
