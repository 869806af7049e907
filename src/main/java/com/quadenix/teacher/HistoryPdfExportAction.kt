/*
 * Sends a PDF export-open request using the history dialog's essay detail from the captured UI
 * state; when that detail is null, both the record and the submission id are null.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.ui.AppUiState

internal class HistoryPdfExportAction(
    private val launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
    private val state: AppUiState
) : () -> Unit {
    override fun invoke() {
        launchExportOpen("PDF", state.teacherStudentHistoryDialogEssayDetail?.files?.pdf, state.teacherStudentHistoryDialogEssayDetail?.submission?.id, null)
    }
}
