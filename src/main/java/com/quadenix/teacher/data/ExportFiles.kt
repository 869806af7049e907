/*
 * Groups the input, docx and pdf file entries; any of them may be null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ExportFiles(
    val input: ExportFileRecord? = null,
    val docx: ExportFileRecord? = null,
    val pdf: ExportFileRecord? = null
)
