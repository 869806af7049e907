/*
 * Renders class-settings and delete-class rows, enabled only when selectedClassroomId is non-null
 * or classId is non-blank; deletion is left to the caller's callback.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun ColumnScope.ClassroomSettingsRows(
    state: AppUiState,
    showClassEditor: MutableState<Boolean>,
    onDeleteClassroom: () -> Unit,
) {
    SettingsListRow("班级设置", currentClassroomSettingLabel(state), enabled = state.selectedClassroomId != null || state.classId.isNotBlank(), onClick = { showClassEditor.value = true })
    SettingsDivider()
    SettingsListRow(
        "删除班级",
        if (state.selectedClassroomId == null && state.classId.isBlank()) "未选择班级" else "谨慎操作",
        enabled = state.selectedClassroomId != null || state.classId.isNotBlank(),
        destructive = true,
        onClick = onDeleteClassroom,
    )
}
