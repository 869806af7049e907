/*
 * Pairs one schedule score summary with its sortStamp string.
 */
package com.quadenix.teacher.ui

internal data class ScheduleSummaryBundle(
    val summary: ScheduleScoreSummary,
    val sortStamp: String,
)
