/*
 * Binds one classroom to an action: invoking it passes that classroom's id to onLoadClassroom.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.ClassroomRecord

internal class ReplicaTeacherProfileLoadClassroom(
    private val onLoadClassroom: (String) -> Unit,
    private val classroom: ClassroomRecord,
) : () -> Unit {
    override fun invoke() {
        onLoadClassroom(classroom.id)
    }
}
