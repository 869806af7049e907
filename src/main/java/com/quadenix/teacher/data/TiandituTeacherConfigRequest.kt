package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Null fields are left as stored: apiKey saves the key, aiApiId binds the AI entry.
 */
@Serializable
data class TiandituTeacherConfigRequest(
    val teacherId: String,
    val apiKey: String? = null,
    val aiApiId: String? = null,
)
