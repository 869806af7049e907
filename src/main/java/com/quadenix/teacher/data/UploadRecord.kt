package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * The uploaded essay images behind a review; every field has a default, so replies without it decode.
 */
@Serializable
data class UploadRecord(
    val files: List<UploadFileRecord> = emptyList(),
)
