package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Texts default to null, so a context without constraints decodes.
 */
@Serializable
data class AssignmentConstraints(
    val wordCountHint: String? = null,
    val format: String? = null,
)
