/*
 * Forwards each edit of the current-password field to the view model's password change state.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateCurrentPasswordAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.updatePasswordChangeCurrentPassword(password)
    }
}
