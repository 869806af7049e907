/*
 * Callback that has the view model open the teacher register page.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class OpenTeacherRegisterPage(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openTeacherRegisterPage()
    }
}
