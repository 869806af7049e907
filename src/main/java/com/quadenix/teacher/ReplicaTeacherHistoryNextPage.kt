/*
 * Moves the shared page index forward by one, capped at totalPages minus one; with 3 pages, index
 * 2 stays 2.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ReplicaTeacherHistoryNextPage(
    private val totalPages: Int,
    private val pageIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        pageIndex.value = (pageIndex.value + 1).coerceAtMost(totalPages - 1)
    }
}
