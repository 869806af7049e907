/*
 * Fills a settings list group with two rows separated by a divider: runtime status and software
 * update.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.ui.AppUiState

internal class SettingsSubPageRows(
    val state: AppUiState,
    val appUpdate: AppUpdateResponse,
    val onCheckAppUpdate: () -> Unit,
)

@Composable
internal operator fun SettingsSubPageRows.invoke(settingsListGroup: ColumnScope) {
    SettingsListRow("运行状态", state.runtimeLabel)
    SettingsDivider()
    /**
     * Only this row is tappable, and its subtitle is derived from both the UI state and the update
     * response.
     */
    SettingsListRow("软件更新", updateSettingLabel(state, appUpdate), onClick = onCheckAppUpdate)
}
