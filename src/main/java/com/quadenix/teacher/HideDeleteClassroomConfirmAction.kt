/*
 * Sets the delete classroom confirmation flag to false without deleting anything, so the classroom
 * is left untouched.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class HideDeleteClassroomConfirmAction(
    private val deleteClassroomConfirmVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        deleteClassroomConfirmVisible.value = false
    }
}
