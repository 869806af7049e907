/*
 * Function object that returns a draft copy with studentName replaced.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.StudentSubmissionDraft

class StudentNameUpdate(
    private val value: String,
) : (StudentSubmissionDraft) -> StudentSubmissionDraft {
    override fun invoke(current: StudentSubmissionDraft): StudentSubmissionDraft {
        // Stored exactly as given: no trimming, and a blank name stays blank.
        return current.copy(studentName = value)
    }
}
