/*
 * Moves the shared page index back one step, never below zero, the first page.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

private class TeacherStudentHistoryPreviousPage(
    private val pageIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        pageIndex.value = (pageIndex.value - 1).coerceAtLeast(0)
    }
}
