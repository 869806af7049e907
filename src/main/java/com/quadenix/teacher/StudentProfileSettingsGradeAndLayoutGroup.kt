/*
 * Renders the stage, grade, and layout-and-font settings rows with dividers between them. The
 * stage row gets no click action, the grade row is wired to ShowGradeEditorAction, and the layout
 * row writes "Display" into settingsSubPage.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quadenix.teacher.ui.AppUiState

/**
 * 渲染当前页面或局部区域的主要结构。
 */
@Composable
internal fun ColumnScope.StudentProfileSettingsGradeAndLayoutGroup(
    state: AppUiState,
    showGradeEditor: MutableState<Boolean>,
    settingsSubPage: MutableState<String?>
) {
    SettingsListRow("阶段", state.schoolStage.label)
    SettingsDivider()
    SettingsListRow("年级", gradeSettingLabel(state), onClick = ShowGradeEditorAction(showGradeEditor))
    SettingsDivider()
    SettingsListRow("布局和字体", layoutFontSettingLabel(state)) { settingsSubPage.value = "Display" }
}
