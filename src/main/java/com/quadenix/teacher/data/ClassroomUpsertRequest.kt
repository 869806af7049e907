/*
 * Serializable payload of a teacher id, class name, student drafts and an optional grade level
 * that defaults to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassroomUpsertRequest(
    val teacherId: String,
    val className: String,
    val students: List<ClassroomStudentDraft>,
    val gradeLevel: String? = null,
)
