package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * A code a teacher enters on the landing (a bind code or an onboarding code) for the account of
 * this phone.
 */
@Serializable
data class TeacherCodeRequest(
    val role: String = "teacher",
    val phone: String,
    val code: String,
)
