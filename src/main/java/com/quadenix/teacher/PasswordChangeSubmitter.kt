/*
 * Submits the password change through the view model as a no-argument callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class PasswordChangeSubmitter(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.submitPasswordChange()
    }
}
