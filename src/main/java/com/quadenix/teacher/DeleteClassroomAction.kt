/*
 * Deletes the currently selected classroom through the view model, then hides the delete
 * confirmation by setting its flag to false.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

import com.quadenix.teacher.ui.MainViewModel

internal class DeleteClassroomAction(
    private val viewModel: MainViewModel,
    private val deleteClassroomConfirmVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteSelectedClassroom()
        deleteClassroomConfirmVisible.value = false
    }
}
