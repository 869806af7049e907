/*
 * Forwards the captured student's studentId to onToggleArchiveStudent, which decides what the
 * toggle does.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.StudentSubmissionDraft

internal class ToggleStudentArchive(
    private val onToggleArchiveStudent: (String) -> Unit,
    private val student: StudentSubmissionDraft,
) : () -> Unit {
    override fun invoke() {
        onToggleArchiveStudent(student.studentId)
    }
}
