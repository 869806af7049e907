package com.quadenix.teacher.ui

/**
 * File-private; data-class equality compares both submissionId and studentName.
 */
internal data class TeacherReviewPollTarget(
    val submissionId: String,
    val studentName: String
)
