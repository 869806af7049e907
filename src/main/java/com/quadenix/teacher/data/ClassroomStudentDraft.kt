/*
 * Serializable student entry where id and studentCode may be null, and a missing status decodes as
 * "active".
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassroomStudentDraft(
    val id: String? = null,
    val name: String,
    val studentCode: String? = null,
    val status: String = "active",
)
