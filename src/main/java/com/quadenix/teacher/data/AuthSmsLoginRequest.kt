package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Sign-in with the SMS code sent to the account's phone instead of its password.
 */
@Serializable
data class AuthSmsLoginRequest(
    val role: String,
    val phone: String,
    val smsCode: String,
)
