/*
 * Serializable request that carries the new phone number and the current password for one account.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthPhoneChangeRequest(
    val role: String,
    val accountId: String,
    val newPhone: String,
    val currentPassword: String,
)
