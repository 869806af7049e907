/*
 * Moves the shared page index forward one step, capped at totalPages - 1, so index 2 of 3 pages
 * stays at 2.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

private class TeacherStudentHistoryNextPage(
    private val totalPages: Int,
    private val pageIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        pageIndex.value = (pageIndex.value + 1).coerceAtMost(totalPages - 1)
    }
}
