/*
 * Serializable SMS send request; deviceId defaults to null when the caller omits it.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthSmsSendRequest(
    val role: String,
    val phone: String,
    val purpose: String,
    val deviceId: String? = null
)
