/*
 * Models the serialized reply to an assignment context request, with every field optional.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Null defaults let keys missing from the JSON decode without failing; requestEcho keeps any JSON
 * shape.
 */
@Serializable
data class AssignmentContextResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val generatedAt: String? = null,
    val assignmentContext: AssignmentContext? = null,
    val requestEcho: JsonElement? = null,
    val message: String? = null
)
