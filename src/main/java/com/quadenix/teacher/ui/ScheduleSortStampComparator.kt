/*
 * Swapping the arguments to compareValues reverses sortStamp's natural order, and equal stamps
 * compare as zero.
 */
package com.quadenix.teacher.ui

// Highest sort stamp first.
internal class ScheduleSortStampComparator : Comparator<ScheduleSummaryBundle> {
    override fun compare(a: ScheduleSummaryBundle, b: ScheduleSummaryBundle): Int {
        return compareValues(b.sortStamp, a.sortStamp)
    }
}
