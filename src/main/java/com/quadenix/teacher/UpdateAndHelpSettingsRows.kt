/*
 * Renders update and help rows that open sub-pages by writing "Update" or "Help" into the shared
 * key.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun ColumnScope.UpdateAndHelpSettingsRows(
    state: AppUiState,
    appUpdate: AppUpdateResponse?,
    settingsSubPage: MutableState<String?>,
) {
    // appUpdate may be null; updateSettingLabel receives it with state to build the subtitle.
    SettingsListRow("软件更新", updateSettingLabel(state, appUpdate), onClick = { settingsSubPage.value = "Update" })
    SettingsDivider()
    SettingsListRow("帮助中心", "教师使用说明", onClick = { settingsSubPage.value = "Help" })
}
