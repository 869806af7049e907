/*
 * Serializable counterpart of the draft, carrying the same fields but with prompt images as upload
 * payloads.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding accept input where the optional fields are absent.
 */
@Serializable
data class AssignmentContextRequest(
    val language: String,
    val assignmentTitle: String,
    val notes: String,
    val promptText: String? = null,
    val promptImages: List<ImageUploadPayload> = emptyList(),
    val teacherPreferences: TeacherPreferences? = null,
)
