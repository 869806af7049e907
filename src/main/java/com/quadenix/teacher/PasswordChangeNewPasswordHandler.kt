/*
 * Passes the new-password field value straight to the view model's matching update method.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class PasswordChangeNewPasswordHandler(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updatePasswordChangeNewPassword(value)
    }
}
