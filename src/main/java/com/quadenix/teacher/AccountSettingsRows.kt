/*
 * Renders three account rows; the last only sets the caller-owned flag, so the caller must show
 * the password editor.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun ColumnScope.AccountSettingsRows(state: AppUiState, showPasswordEditor: MutableState<Boolean>) {
    // Blank or whitespace-only names fall back to the placeholder label.
    SettingsListRow("昵称", state.teacherLoginName.ifBlank { "老师账号" })
    SettingsDivider()
    SettingsListRow("手机号码", state.teacherLoginPhone.ifBlank { "未绑定" })
    SettingsDivider()
    SettingsListRow("修改密码", "短信验证", onClick = { showPasswordEditor.value = true })
}
