/*
 * Swaps the compareValues arguments to invert updatedAt order, and ties return zero, so a stable
 * sort keeps their input order.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.SubmissionRecord

// Newest submissions first.
internal class SubmissionUpdatedAtComparator : Comparator<SubmissionRecord> {
    override fun compare(a: SubmissionRecord, b: SubmissionRecord): Int {
        return compareValues(b.updatedAt, a.updatedAt)
    }
}
