/*
 * Serializable roster OCR request holding uploaded images plus an optional configuration that
 * defaults to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class RosterOcrRequest(
    val images: List<ImageUploadPayload>,
    val config: RosterOcrConfig? = null,
)
