/*
 * Callback that opens the "Update" settings sub-page by writing that key into shared state.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

/**
 * 个人中心设置按钮点击行为。
 */
internal class SettingsSubPageUpdateAction(
    private val settingsSubPage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        settingsSubPage.value = "Update"
    }
}
