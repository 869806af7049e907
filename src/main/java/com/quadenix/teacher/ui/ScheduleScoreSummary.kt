/*
 * Ties score statistics to one assignment and class; batchId and the scores default to null,
 * counts to zero and text fields to empty strings.
 */
package com.quadenix.teacher.ui

data class ScheduleScoreSummary(
    val batchId: String? = null,
    val assignmentTitle: String = "",
    val classId: String = "",
    val className: String = "",
    val reviewedCount: Int = 0,
    val studentCount: Int = 0,
    val averageScore: Double? = null,
    val highestScore: Double? = null,
    val lowestScore: Double? = null,
)
