/*
 * Sets the shared batchExportDialogVisible state to true; calling it again while the state is
 * already true leaves it unchanged.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ShowBatchExportDialog(
    private val batchExportDialogVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        batchExportDialogVisible.value = true
    }
}
