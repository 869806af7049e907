/*
 * Serializable classroom row; gradeLevel defaults to null, so encoded input without that field
 * still decodes.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassroomRecord(
    val id: String,
    val teacherId: String,
    val className: String,
    val studentCount: Int,
    val createdAt: String,
    val updatedAt: String,
    val gradeLevel: String? = null,
)
