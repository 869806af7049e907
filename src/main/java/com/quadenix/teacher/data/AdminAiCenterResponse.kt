package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * The admin AI centre as it stands after any call: every API entry and every model slot.
 */
@Serializable
data class AdminAiCenterResponse(
    val status: String? = null,
    val message: String? = null,
    val apis: List<AdminThirdPartyApi> = emptyList(),
    val slots: List<AdminAiModelSlot> = emptyList(),
)
