/*
 * Serializable role and account id pair; both fields lack defaults, so both are required.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class LocalAuthSession(
    val role: String,
    val accountId: String,
)
