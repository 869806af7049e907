/*
 * Serializable prompt image record where only id and url are required, and the other fields become
 * null when missing from the decoded input.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class PracticePromptImage(
    val id: String,
    val fileName: String? = null,
    val path: String? = null,
    val url: String,
    val mimeType: String? = null,
    val altText: String? = null,
)
