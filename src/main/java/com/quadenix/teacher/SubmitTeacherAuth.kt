/*
 * Callback that forwards a submit action to the view model's submitTeacherAuth.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SubmitTeacherAuth(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.submitTeacherAuth()
    }
}
