package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RosterActionsButtonLabel(
    private val showRosterActionsPanel: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The label follows the panel flag, so it changes on every toggle. rowScope is unused.
        Text(if (showRosterActionsPanel.value) "收起" else "添加学生")
    }
}
