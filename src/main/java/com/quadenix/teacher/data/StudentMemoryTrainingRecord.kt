/*
 * Serializable record pairing a source event ID with its assignment, quality level, focus,
 * feedback and creation time.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that lacks a field still succeeds; qualityLevel
 * falls back to "needs_work".
 */
@Serializable
data class StudentMemoryTrainingRecord(
    val sourceEventId: String = "",
    val assignmentTitle: String? = null,
    val qualityLevel: String = "needs_work",
    val focus: String = "",
    val feedbackText: String? = null,
    val createdAt: String? = null
)
