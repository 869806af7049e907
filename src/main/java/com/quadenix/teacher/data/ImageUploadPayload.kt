/*
 * Holds an image's name, MIME type and data URL for serialization.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ImageUploadPayload(
    val name: String,
    val mimeType: String,
    val dataUrl: String
)
