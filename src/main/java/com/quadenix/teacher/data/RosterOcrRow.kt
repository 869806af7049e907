package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails without name; studentCode may be absent and becomes null.
 */
@Serializable
data class RosterOcrRow(
    val name: String,
    val studentCode: String? = null,
)
