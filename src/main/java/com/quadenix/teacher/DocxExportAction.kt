/*
 * Sends a DOCX export-open request built from a captured essay detail; a null detail yields a null
 * record and a null submission id.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.ExportFileRecord

internal class DocxExportAction(
    private val launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
    private val detail: EssayDetail?
) : () -> Unit {
    override fun invoke() {
        launchExportOpen("DOCX", detail?.files?.docx, detail?.submission?.id, null)
    }
}
