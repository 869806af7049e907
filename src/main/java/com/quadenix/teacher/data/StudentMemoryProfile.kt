/*
 * Holds one student's summary record for a subject as a serializable data class: event counters,
 * latest score, issue lists, training and score history, and summary text.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so the kotlinx serializer accepts input missing any field. Lists
 * fall back to empty rather than null, and schoolStage falls back to "junior".
 */
@Serializable
data class StudentMemoryProfile(
  val id: String = "",
  val studentId: String = "",
  val studentName: String? = null,
  val subject: String = "",
  val schoolStage: String = "junior",
  val eventCount: Int = 0,
  val teacherReviewCount: Int = 0,
  val studentPracticeCount: Int = 0,
  val practiceFeedbackCount: Int = 0,
  val latestScore: Double? = null,
  val latestFullScore: Double? = null,
  val latestAssignmentTitle: String? = null,
  val frequentIssues: List<String> = emptyList(),
  val activeIssues: List<String> = emptyList(),
  val improvedPoints: List<String> = emptyList(),
  val resolvedIssues: List<String> = emptyList(),
  val nextFocuses: List<String> = emptyList(),
  val trainingHistory: List<StudentMemoryTrainingRecord> = emptyList(),
  val scoreTrend: List<StudentMemoryScorePoint> = emptyList(),
  val summaryText: String = "",
  val updatedAt: String? = null,
)
