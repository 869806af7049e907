package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Saves a third-party AI API entry; a blank id adds a new one.
 */
@Serializable
data class AdminThirdPartyApiRequest(
    val teacherId: String,
    val name: String,
    val baseUrl: String,
    val apiKey: String,
    val model: String,
    val id: String? = null,
)
