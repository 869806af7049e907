/*
 * Unlike its siblings, not serializable; MIME type and byte size may be null.
 */
package com.quadenix.teacher.data

data class LocalImageSelection(
    val uriString: String,
    val displayName: String,
    val mimeType: String?,
    val sizeBytes: Long?,
)
