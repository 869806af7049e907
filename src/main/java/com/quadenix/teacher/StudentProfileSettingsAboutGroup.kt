/*
 * Renders the software update and help center settings rows with a divider between them. Tapping
 * either row writes its key, "Update" or "Help", into settingsSubPage.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.ui.AppUiState

/**
 * 渲染当前页面或局部区域的主要结构。
 */
@Composable
internal fun ColumnScope.StudentProfileSettingsAboutGroup(
    state: AppUiState,
    appUpdate: AppUpdateResponse?,
    settingsSubPage: MutableState<String?>
) {
    // These are the same keys that SettingsSubPageUpdateAction and SettingsSubPageHelpAction
    // write.
    SettingsListRow("软件更新", updateSettingLabel(state, appUpdate)) { settingsSubPage.value = "Update" }
    SettingsDivider()
    SettingsListRow("帮助中心", "学生使用说明") { settingsSubPage.value = "Help" }
}
