/*
 * Holds one locally stored student account as a serializable value with optional profile and
 * membership fields.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be absent, but id, name, studentId and password are
 * required.
 */
@Serializable
data class StudentLocalAccount(
    val id: String,
    val name: String,
    val studentId: String,
    val email: String = "",
    val phone: String = "",
    val password: String,
    val avatarUri: String = "",
    val schoolStage: String = "junior",
    val gradeLevel: String = "",
    val membership: AuthMembership? = null,
)
