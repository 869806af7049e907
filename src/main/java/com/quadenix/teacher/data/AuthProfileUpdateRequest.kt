/*
 * Serializable profile update for one account, where name, email and schoolStage are optional and
 * default to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthProfileUpdateRequest(
    val role: String,
    val accountId: String,
    val name: String? = null,
    val email: String? = null,
    val schoolStage: String? = null,
)
