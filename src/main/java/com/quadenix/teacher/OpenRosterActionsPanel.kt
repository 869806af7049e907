/*
 * Sets showRosterActionsPanel to true; unlike ToggleRosterActionsPanel, repeated calls keep it
 * open.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

private class OpenRosterActionsPanel(
    private val showRosterActionsPanel: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRosterActionsPanel.value = true
    }
}
