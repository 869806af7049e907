package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * A teacher's Tianditu (map service) configuration: the key (masked), the AI API entry bound to
 * it, and the result of the last verification.
 */
@Serializable
data class TiandituTeacherConfig(
    val teacherId: String,
    val apiKeyMasked: String = "",
    val aiApiId: String? = null,
    val aiApiName: String? = null,
    val verified: Boolean = false,
    val verifiedAt: String? = null,
    val updatedAt: String? = null,
)
