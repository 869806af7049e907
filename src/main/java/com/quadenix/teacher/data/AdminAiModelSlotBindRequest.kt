/*
 * Asks the server to bind the API entry apiId to slot.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminAiModelSlotBindRequest(
    val teacherId: String,
    val slot: String,
    val apiId: String,
)
