/*
 * Holds one student record tied to a class and teacher; new records default to active, unarchived.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input.
 */
@Serializable
data class StudentProfile(
    val id: String,
    val classId: String,
    val teacherId: String,
    val name: String,
    val studentCode: String? = null,
    val status: String = "active",
    val archivedAt: String? = null,
    val createdAt: String,
    val updatedAt: String
)
