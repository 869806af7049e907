/*
 * Binds one student summary to a click handler that passes its studentId to onOpenHistory.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.TeacherStudentHistorySummary

private class TeacherStudentHistoryOpenStudent(
    private val onOpenHistory: (String) -> Unit,
    private val summary: TeacherStudentHistorySummary,
) : () -> Unit {
    override fun invoke() = onOpenHistory(summary.studentId)
}
