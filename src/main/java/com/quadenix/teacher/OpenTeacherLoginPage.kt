/*
 * Callback that has the view model open the teacher login page.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class OpenTeacherLoginPage(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openTeacherLoginPage()
    }
}
