/*
 * Carries one serializable review outcome: an optional overall score, comments, scored dimensions,
 * issues, suggestions, practice items, a human-review flag, a confidence value and a timestamp
 * string.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every list defaults to empty, and overallScore and modelParagraph default to null, so decoding
 * still works when these are absent; the other six fields are required.
 */
@Serializable
data class ReviewResult(
    val language: String,
    val model: String,
    val overallScore: Double? = null,
    val overallComment: String,
    val dimensionScores: List<ReviewDimensionScore> = emptyList(),
    val issues: List<ReviewIssue> = emptyList(),
    val revisionSuggestions: List<String> = emptyList(),
    val improvementPriorities: List<ReviewImprovementPriority> = emptyList(),
    val practiceTasks: List<String> = emptyList(),
    val practicePlan: List<ReviewPracticePlanItem> = emptyList(),
    val modelParagraph: String? = null,
    val needsHumanReview: Boolean,
    val confidence: Double,
    val generatedAt: String,
)
