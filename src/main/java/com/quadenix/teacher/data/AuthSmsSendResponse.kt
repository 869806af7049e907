/*
 * Serializable SMS send response; every property has a default, so keys missing from the payload
 * still decode.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthSmsSendResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val cooldownSeconds: Int = 60,
    val expiresInSeconds: Int = 300,
    val retryAfterSeconds: Int? = null
)
