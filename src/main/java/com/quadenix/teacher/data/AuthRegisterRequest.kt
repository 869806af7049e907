package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Optional fields default to null; the repository's Json (explicitNulls = false) leaves null
 * fields out of the body.
 */
@Serializable
data class AuthRegisterRequest(
    val role: String,
    val name: String,
    val phone: String,
    val password: String,
    val smsCode: String,
    val inviteCode: String? = null,
    val email: String? = null,
    val subject: String? = null,
    val schoolStage: String,
    val studentId: String? = null
)
