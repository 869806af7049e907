/*
 * Serializable file entry whose name, size and url each default to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ExportFileRecord(
    val fileName: String? = null,
    val size: Long? = null,
    val url: String? = null
)
