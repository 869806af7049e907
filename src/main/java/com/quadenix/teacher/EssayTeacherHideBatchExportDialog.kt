package com.quadenix.teacher

import androidx.compose.runtime.MutableState

/**
 * Only closes the batch export dialog. Nothing is exported or cancelled here.
 */
internal class EssayTeacherHideBatchExportDialog(
    private val batchExportDialogVisibleState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        batchExportDialogVisibleState.value = false
    }
}
