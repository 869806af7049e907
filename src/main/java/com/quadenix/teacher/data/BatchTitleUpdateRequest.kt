/*
 * Serializable request that pairs a teacher id with an assignment title.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class BatchTitleUpdateRequest(
    val teacherId: String,
    val assignmentTitle: String,
)
