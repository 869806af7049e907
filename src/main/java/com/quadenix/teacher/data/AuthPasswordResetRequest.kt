/*
 * Password reset payload keyed by phone and SMS code, with no current password.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthPasswordResetRequest(
    val role: String,
    val phone: String,
    val newPassword: String,
    val smsCode: String,
)
