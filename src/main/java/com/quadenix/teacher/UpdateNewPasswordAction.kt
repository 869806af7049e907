/*
 * Forwards each edit of the new-password field to the view model's password change state.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateNewPasswordAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.updatePasswordChangeNewPassword(password)
    }
}
