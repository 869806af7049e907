/*
 * Builds a row key from name, code (empty when null) and index, and the index keeps duplicate rows
 * distinct.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.RosterOcrRow

internal object RosterOcrRowKey : (Int, RosterOcrRow) -> String {
    override fun invoke(index: Int, row: RosterOcrRow): String {
        return row.name + "-" + row.studentCode.orEmpty() + "-" + index
    }
}
