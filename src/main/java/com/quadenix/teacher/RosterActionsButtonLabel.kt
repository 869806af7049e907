package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.RosterActionsButtonLabel(
    showRosterActionsPanel: MutableState<Boolean>,
) {
    // The label follows the panel flag, so it changes on every toggle.
    Text(if (showRosterActionsPanel.value) "收起" else "添加学生")
}
