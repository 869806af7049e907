/*
 * Binds one summary to an action: invoking it passes that summary's studentId to onOpenHistory.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.TeacherStudentHistorySummary

internal class ReplicaTeacherHistoryOpenStudent(
    private val onOpenHistory: (String) -> Unit,
    private val summary: TeacherStudentHistorySummary,
) : () -> Unit {
    override fun invoke() {
        onOpenHistory(summary.studentId)
    }
}
