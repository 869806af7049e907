package com.quadenix.teacher.ui

/**
 * File-private; data-class equality compares both submissionId and studentName.
 */
private data class TeacherReviewPollTarget(
    val submissionId: String,
    val studentName: String
)
