/*
 * Holds one record of a student's reviewed work, with its scores, issue and practice lists and
 * feedback, and the ids that link it to a teacher, class, batch and submission.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that lacks any field: missing lists
 * become empty and missing nullable fields become null.
 */
@Serializable
data class StudentMemoryEvent(
    val id: String = "",
    val studentId: String? = null,
    val studentName: String? = null,
    val subject: String? = null,
    val schoolStage: String? = null,
    val source: String? = null,
    val teacherId: String? = null,
    val classId: String? = null,
    val batchId: String? = null,
    val submissionId: String? = null,
    val practicePromptId: String? = null,
    val sourceEventId: String? = null,
    val assignmentTitle: String? = null,
    val score: Double? = null,
    val fullScore: Double? = null,
    val dimensionScores: List<ReviewDimensionScore> = emptyList(),
    val issueSummaries: List<String> = emptyList(),
    val correctionExamples: List<String> = emptyList(),
    val practiceFocuses: List<String> = emptyList(),
    val practiceTasks: List<String> = emptyList(),
    val qualityLevel: String? = null,
    val feedbackText: String? = null,
    val improvementEvidence: List<String> = emptyList(),
    val createdAt: String? = null,
)
