/*
 * Serializable record of one score against its full score, with creation time, source and
 * assignment title.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts input that omits any key.
 */
@Serializable
data class StudentMemoryScorePoint(
    val score: Double? = null,
    val fullScore: Double? = null,
    val createdAt: String? = null,
    val source: String? = null,
    val assignmentTitle: String? = null,
)
