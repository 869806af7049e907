/*
 * Returns a fresh observable nullable Int state starting at null; each call creates its own
 * holder.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplicaTeacherClassroomDeleteStudentIndexInit : () -> MutableState<Int?> {
    override fun invoke(): MutableState<Int?> = mutableStateOf<Int?>(null)
}
