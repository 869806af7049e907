/*
 * Maps each classroom record to its id, which serves as that item's key.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.ClassroomRecord

internal object ReplicaTeacherProfileClassroomKey : (ClassroomRecord) -> Any? {
    override fun invoke(classroom: ClassroomRecord): Any? = classroom.id
}
