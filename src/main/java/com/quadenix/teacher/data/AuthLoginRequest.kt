/*
 * Login request body; none of the three fields has a default, so each must be supplied.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthLoginRequest(
    val role: String,
    val identifier: String,
    val password: String
)
