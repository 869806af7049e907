/*
 * Moves the shared page index back by one, never below zero; from index 0 it stays 0.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ReplicaTeacherHistoryPreviousPage(
    private val pageIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        pageIndex.value = (pageIndex.value - 1).coerceAtLeast(0)
    }
}
