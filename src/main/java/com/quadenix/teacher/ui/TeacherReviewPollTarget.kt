package com.quadenix.teacher.ui

/**
 * Data-class equality compares both submissionId and studentName.
 */
internal data class TeacherReviewPollTarget(
    val submissionId: String,
    val studentName: String
)
