/*
 * Serializable status reply; status, contract version and message each default to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ApiStatusResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
)
