/*
 * Describes one assignment batch for a class as a serializable record: its status and publish
 * state, submission, job and review counts, optional grading settings, and per-student summaries.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults can be missing when decoding and take those defaults; the rest, including
 * both timestamps kept as strings, must be present.
 */
@Serializable
data class BatchRecord(
    val id: String,
    val teacherId: String,
    val classId: String,
    val language: String,
    val assignmentTitle: String,
    val notes: String? = null,
    val status: String,
    val publishStatus: String = "draft",
    val publishedAt: String? = null,
    val submissionCount: Int,
    val jobCount: Int,
    val reviewedCount: Int = 0,
    val activeStudentCount: Int = 0,
    val reviewTone: String? = null,
    val fullScore: Int? = null,
    val scheduleDate: String? = null,
    val assignmentContext: AssignmentContext? = null,
    val studentSummaries: List<BatchStudentSummary> = emptyList(),
    val createdAt: String,
    val updatedAt: String
)
