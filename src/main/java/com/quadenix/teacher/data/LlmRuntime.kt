/*
 * Serializable holder of model, base URL and temperature, each optional and defaulting to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class LlmRuntime(
    val model: String? = null,
    val baseUrl: String? = null,
    val temperature: Double? = null,
)
