/*
 * Function object that returns a classroom record's id as its string key.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.ClassroomRecord

internal object ClassroomIdKey : (ClassroomRecord) -> String {
    override fun invoke(record: ClassroomRecord): String = record.id
}
