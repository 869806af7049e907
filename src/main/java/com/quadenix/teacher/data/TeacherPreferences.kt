/*
 * Holds a teacher's settings as one serializable value, and every field has a default, so decoding
 * tolerates missing keys.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Text and score fields default to null, while both include flags default to true unless set
 * false.
 */
@Serializable
data class TeacherPreferences(
    val subject: String? = null,
    val schoolStage: String? = null,
    val gradeLevel: String? = null,
    val tone: String? = null,
    val toneLabel: String? = null,
    val fullScore: Int? = null,
    val teacherNote: String? = null,
    val includeModelParagraph: Boolean = true,
    val includePracticeTasks: Boolean = true,
)
