/*
 * Serializable list of practice prompts whose fields all have defaults, so decoding accepts any
 * missing key.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class PracticePromptListResponse(
    val items: List<PracticePrompt> = emptyList(),
    val total: Int = 0,
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
)
