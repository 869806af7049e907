/*
 * Serializable payload for a password change, pairing the current and new passwords with an SMS
 * code.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthPasswordChangeRequest(
    val role: String,
    val accountId: String,
    val phone: String,
    val currentPassword: String,
    val newPassword: String,
    val smsCode: String,
)
