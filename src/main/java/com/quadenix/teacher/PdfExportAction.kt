/*
 * Sends a PDF export-open request built from a captured essay detail; a null detail yields a null
 * record and a null submission id.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.ExportFileRecord

internal class PdfExportAction(
    private val launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
    private val detail: EssayDetail?
) : () -> Unit {
    override fun invoke() {
        launchExportOpen("PDF", detail?.files?.pdf, detail?.submission?.id, null)
    }
}
