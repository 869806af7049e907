/*
 * Holds one assignment's prompt text, title, summary, requirements, constraints, optional rubric
 * reference, generated prompt and confidence as a serializable value.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding data that omits any field still succeeds, and a
 * default instance has status "missing" and confidence 0.0.
 */
@Serializable
data class AssignmentContext(
    val status: String = "missing",
    val promptOcrText: String = "",
    val normalizedTitle: String = "",
    val taskSummary: String = "",
    val requirements: List<String> = emptyList(),
    val constraints: AssignmentConstraints = AssignmentConstraints(),
    val rubricId: String? = null,
    val rubricTitle: String? = null,
    val generatedPrompt: String = "",
    val confidence: Double = 0.0,
    val needsAttention: Boolean = false
)
