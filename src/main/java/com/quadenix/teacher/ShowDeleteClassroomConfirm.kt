/*
 * Sets the shared delete-classroom confirmation flag to true; repeated calls leave it true and
 * never clear it.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ShowDeleteClassroomConfirm(
    private val deleteClassroomConfirmVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        deleteClassroomConfirmVisible.value = true
    }
}
