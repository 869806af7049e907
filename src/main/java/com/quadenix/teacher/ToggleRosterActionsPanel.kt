/*
 * Flips showRosterActionsPanel on each call, so two calls return it to its starting value.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ToggleRosterActionsPanel(
    private val showRosterActionsPanel: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRosterActionsPanel.value = !showRosterActionsPanel.value
    }
}
