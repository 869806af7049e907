/*
 * Single-argument callback that forwards the chosen auth mode to the view model's
 * setStudentAuthMode.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AuthMode
import com.quadenix.teacher.ui.MainViewModel

internal class SetStudentAuthMode(
    private val viewModel: MainViewModel,
) : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) {
        viewModel.setStudentAuthMode(mode)
    }
}
