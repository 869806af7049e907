/*
 * Serializable roster OCR result whose defaults let missing JSON keys decode as null or an empty
 * row list.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class RosterOcrResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val rows: List<RosterOcrRow> = emptyList(),
)
