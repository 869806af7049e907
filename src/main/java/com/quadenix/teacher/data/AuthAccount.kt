/*
 * Describes one account record that kotlinx.serialization can encode and decode, with optional
 * nested membership data.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * When decoding, missing properties take their defaults, but id, role, name, phone, createdAt and
 * updatedAt have none, so input lacking any of them fails.
 */
@Serializable
data class AuthAccount(
    val id: String,
    val role: String,
    val name: String,
    val phone: String,
    val email: String? = null,
    val subject: String? = null,
    val schoolStage: String = "junior",
    val studentId: String? = null,
    val status: String = "active",
    val lastLoginAt: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val membership: AuthMembership? = null,
    val teacherMembership: TeacherMembership? = null
)
