package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * A third-party AI API entry of the admin centre. The key itself never comes back; only its
 * masked form does.
 */
@Serializable
data class AdminThirdPartyApi(
    val id: String,
    val name: String,
    val baseUrl: String,
    val model: String,
    val apiKeyMasked: String = "",
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
