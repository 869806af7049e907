/*
 * Callback that has the view model open the teacher forgot-password page.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class OpenTeacherForgotPasswordPage(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openTeacherForgotPasswordPage()
    }
}
