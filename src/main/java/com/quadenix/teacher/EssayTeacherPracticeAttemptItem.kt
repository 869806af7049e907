/*
 * Wires the selected self-practice attempt's detail section to export opening. Each download
 * button looks up the attempt and passes its PDF or DOCX file record, with its id, to the caller's
 * launcher.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun LazyItemScope.EssayTeacherPracticeAttemptItem(
    state: AppUiState,
    launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
) {
    // The attempt is looked up again on each tap, not when the item is composed. With no attempt,
    // response or file, the record and id arrive as null. The third argument is always null here.
    StudentPracticeAttemptDetailSection(
        state = state,
        onDeliveryOpenPdf = {
            val attempt = selectedPracticeAttempt(state)
            launchExportOpen("PDF", attempt?.response?.files?.pdf, null, attempt?.id)
        },
        onDeliveryOpenDocx = {
            val attempt = selectedPracticeAttempt(state)
            launchExportOpen("DOCX", attempt?.response?.files?.docx, null, attempt?.id)
        },
    )
}

/** The History tab's item for the selected self-practice attempt: its detail and exports. */
@Composable
internal fun LazyItemScope.EssayTeacherPracticeExport(
    state: AppUiState,
    launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
) {
    EssayTeacherPracticeAttemptItem(state, launchExportOpen)
}
