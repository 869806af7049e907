package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * One AI model slot (e.g. review, OCR, prompt) and the API entry bound to it; apiId is null while
 * the slot is unbound.
 */
@Serializable
data class AdminAiModelSlot(
    val slot: String,
    val label: String = "",
    val apiId: String? = null,
    val model: String? = null,
)
