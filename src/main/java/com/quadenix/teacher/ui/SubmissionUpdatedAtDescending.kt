/*
 * Sorts submissions newest updatedAt first by swapping the arguments to compareValues, so a null
 * updatedAt sorts last.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.SubmissionRecord

private class SubmissionUpdatedAtDescending : Comparator<SubmissionRecord> {
    override fun compare(
        left: SubmissionRecord,
        right: SubmissionRecord,
    ): Int = compareValues(right.updatedAt, left.updatedAt)
}
