/*
 * Returns a fresh observable Boolean state starting false, so the flag is off until set to true.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplicaTeacherClassroomShowAddStudentDialogInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
