/*
 * Callback that forwards a submit action to the view model's submitStudentAuth.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SubmitStudentAuth(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.submitStudentAuth()
    }
}
