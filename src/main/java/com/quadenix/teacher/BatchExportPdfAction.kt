/*
 * Closes the batch export dialog first, then hands the PDF format string to the batch export
 * launcher.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class BatchExportPdfAction(
    private val launchBatchExportOpen: (String) -> Unit,
    private val batchExportDialogVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        batchExportDialogVisible.value = false
        launchBatchExportOpen("PDF")
    }
}
