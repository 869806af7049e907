/*
 * Passes the entered SMS code value straight to the view model's password change update.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class PasswordChangeSmsCodeHandler(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updatePasswordChangeSmsCode(value)
    }
}
