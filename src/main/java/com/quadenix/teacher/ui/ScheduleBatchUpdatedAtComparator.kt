/*
 * Passing b before a to compareValues flips the natural updatedAt order, so sorting puts later
 * values first.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.BatchRecord

// Newest batches first.
internal class ScheduleBatchUpdatedAtComparator : Comparator<BatchRecord> {
    override fun compare(a: BatchRecord, b: BatchRecord): Int {
        return compareValues(b.updatedAt, a.updatedAt)
    }
}
