/*
 * Renders a stage-and-subject row and a layout row that sets the shared sub-page key to "Display".
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun ColumnScope.SubjectAndLayoutSettingsRows(
    state: AppUiState,
    settingsSubPage: MutableState<String?>,
) {
    // No onClick is passed, so this row only displays the value.
    SettingsListRow("阶段和科目", teacherSubjectDisplay(state.teacherSubject, state.schoolStage))
    SettingsDivider()
    SettingsListRow("布局和字体", layoutFontSettingLabel(state), onClick = { settingsSubPage.value = "Display" })
}
