package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails without name; the other fields may be absent (studentCode and sourceLine become
 * null, the rest blank). The preview shows classLabel, studentNo and sourceLine.
 */
@Serializable
data class RosterOcrRow(
    val name: String,
    val studentCode: String? = null,
    val id: String = "",
    val classLabel: String = "",
    val studentNo: String = "",
    val sourceLine: String? = null,
)
