/*
 * Holds an assignment's context before sending, with prompt images kept as local selections rather
 * than upload payloads.
 */
package com.quadenix.teacher.data

data class AssignmentContextDraft(
    val language: String,
    val assignmentTitle: String,
    val notes: String,
    val promptText: String? = null,
    val promptImages: List<LocalImageSelection> = emptyList(),
    val teacherPreferences: TeacherPreferences? = null,
)
