/*
 * Renders three tappable settings rows separated by dividers. Each tap only sets its editor flag
 * to true, so closing an editor is left to whoever owns that flag.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun StudentProfileSettingsRows(
    state: com.quadenix.teacher.ui.AppUiState,
    showNicknameEditor: MutableState<Boolean>,
    showPhoneEditor: MutableState<Boolean>,
    showPasswordEditor: MutableState<Boolean>,
) {
    // A blank nickname or phone falls back to a fixed placeholder text.
    SettingsListRow(
        label = "昵称",
        value = state.studentLoginName.ifBlank { "未设置" },
        onClick = { showNicknameEditor.value = true },
    )
    SettingsDivider()
    SettingsListRow(
        label = "更换绑定手机",
        value = state.studentLoginPhone.ifBlank { "未绑定" },
        onClick = { showPhoneEditor.value = true },
    )
    SettingsDivider()
    SettingsListRow(
        label = "修改密码",
        value = "短信验证",
        onClick = { showPasswordEditor.value = true },
    )
}
