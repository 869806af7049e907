/*
 * Function object that returns a draft copy with a new studentCode.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.StudentSubmissionDraft

class StudentCodeUpdate(
    private val value: String,
) : (StudentSubmissionDraft) -> StudentSubmissionDraft {
    override fun invoke(current: StudentSubmissionDraft): StudentSubmissionDraft {
        // Trims first, so " A1 " stores "A1" and an all-space value stores null.
        return current.copy(studentCode = value.trim().takeIf { it.isNotBlank() })
    }
}
