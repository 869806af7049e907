package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * One uploaded image; url may be relative to the API base.
 */
@Serializable
data class UploadFileRecord(
    val fileName: String? = null,
    val url: String? = null,
)
