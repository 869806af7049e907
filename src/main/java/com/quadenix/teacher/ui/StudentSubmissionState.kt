/*
 * Three submission states; StudentReviewDraftState starts in Active by default.
 */
package com.quadenix.teacher.ui

enum class StudentSubmissionState {
    Active,
    Unsubmitted,
    Archived
}
