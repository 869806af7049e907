/*
 * Session record; no field has a default, so decoding requires every key.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthSession(
    val accountId: String,
    val role: String,
    val issuedAt: String,
)
