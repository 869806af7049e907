/*
 * Holds a decoded response carrying one classroom record together with its student profiles.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Only item is required when decoding; absent fields fall back to an empty list or null.
 */
@Serializable
data class ClassroomDetailResponse(
    val item: ClassroomRecord,
    val students: List<StudentProfile> = emptyList(),
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null
)
