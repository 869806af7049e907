/*
 * Advances rosterPageIndex by one, capped at rosterTotalPages - 1, so with 3 pages index 2 stays
 * 2.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class NextRosterPage(
    private val rosterTotalPages: Int,
    private val rosterPageIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        rosterPageIndex.value = (rosterPageIndex.value + 1).coerceAtMost(rosterTotalPages - 1)
    }
}
