/*
 * Holds reviewed and student counts, which default to zero, and average, highest and lowest
 * scores, which default to null.
 */
package com.quadenix.teacher.ui

data class ClassroomScoreSummary(
    val reviewedCount: Int = 0,
    val studentCount: Int = 0,
    val averageScore: Double? = null,
    val highestScore: Double? = null,
    val lowestScore: Double? = null,
)
