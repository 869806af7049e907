/*
 * Holds one decoded feedback reply for a student's practice task, using kotlinx serialization to
 * map it into Kotlin fields.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing a key still decodes: lists become empty, quality
 * becomes "needs_work", feedback text becomes empty, and the rest become null.
 */
@Serializable
data class StudentPracticeTaskFeedbackResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val generatedAt: String? = null,
    val qualityLevel: String = "needs_work",
    val feedbackText: String = "",
    val strengths: List<String> = emptyList(),
    val problems: List<String> = emptyList(),
    val rewriteExample: String? = null,
    val nextAction: String? = null,
    val improvementEvidence: List<String> = emptyList(),
    val studentMemory: StudentMemoryProfile? = null,
    val memoryWarning: String? = null,
    val message: String? = null,
)
