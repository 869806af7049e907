/*
 * Summarizes one student's history: a required submission count plus optional latest-submission
 * details that default to null; status defaults to "active".
 */
package com.quadenix.teacher.data

data class TeacherStudentHistorySummary(
    val studentId: String,
    val studentName: String,
    val studentCode: String? = null,
    val studentStatus: String = "active",
    val submissionCount: Int,
    val latestSubmission: SubmissionRecord? = null,
    val latestScore: Double? = null,
    val latestAssignmentTitle: String? = null,
    val latestPublishedAt: String? = null
)
