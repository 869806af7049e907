/*
 * Turns the view model's history dialog dismissal into a parameterless callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class DismissStudentHistoryAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissTeacherStudentHistoryDialog()
    }
}
