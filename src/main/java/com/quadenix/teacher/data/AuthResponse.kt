/*
 * Models a serialized authentication reply; each field defaults to null, so any key may be
 * missing.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val account: AuthAccount? = null,
    val session: AuthSession? = null,
    val message: String? = null,
)
