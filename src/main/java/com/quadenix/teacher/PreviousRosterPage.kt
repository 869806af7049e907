/*
 * Moves rosterPageIndex back by one, never below 0, so index 0 stays 0.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class PreviousRosterPage(
    private val rosterPageIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        rosterPageIndex.value = (rosterPageIndex.value - 1).coerceAtLeast(0)
    }
}
