/*
 * Callback that opens the add-student dialog by setting its shared visibility flag to true.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

/**
 * 打开或关闭当前相关弹窗。
 */
internal class ShowAddStudentDialogAction(
    private val showAddStudentDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddStudentDialog.value = true
    }
}
