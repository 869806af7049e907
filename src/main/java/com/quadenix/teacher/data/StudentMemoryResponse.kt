/*
 * Serializable student memory payload: an optional profile, an event list, and optional status,
 * contract version and message.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding accepts JSON missing any key; absent events become an
 * empty list.
 */
@Serializable
data class StudentMemoryResponse(
    val profile: StudentMemoryProfile? = null,
    val events: List<StudentMemoryEvent> = emptyList(),
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null
)
