/*
 * Pairs a downloaded export file with its MIME type and a label.
 */
package com.quadenix.teacher.data

import java.io.File

data class DownloadedExportFile(
    val file: File,
    val mimeType: String,
    val label: String,
)
