/*
 * Decodes an auth status reply; every field defaults to null, so omitted JSON keys still
 * deserialize.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthStatusResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val account: AuthAccount? = null,
)
