/*
 * Shows the classwork essay detail as a lazy list item. It passes the selected student essay
 * detail into EssayDetailSection and turns the section's two export buttons into calls to
 * launchExportOpen. Each call passes a format label, the matching file record, the submission id
 * and null as its fourth argument.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.ui.AppUiState

/** 班级作业详情列表项：展示所选学生作文详情，并提供 PDF/DOCX 导出。 */
@Composable
internal fun LazyItemScope.EssayTeacherClassworkExport(
    state: AppUiState,
    launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
) {
    run {
        // Each export lambda reads the file and submission id through safe calls, so when no essay
        // detail is selected both arguments are null rather than throwing.
        EssayDetailSection(
            state = state,
            title = "班级作业详情",
            subtitle = "这里展示老师端发布给学生的同一份批改结果。",
            detail = state.selectedStudentEssayDetail,
            emptyText = "",
            onExportPdf = { launchExportOpen("PDF", state.selectedStudentEssayDetail?.files?.pdf, state.selectedStudentEssayDetail?.submission?.id, null) },
            onExportDocx = { launchExportOpen("DOCX", state.selectedStudentEssayDetail?.files?.docx, state.selectedStudentEssayDetail?.submission?.id, null) },
        )
    }
}
