/*
 * Forwards each edited current-password value to the view model as a one-string callback, without
 * checking it here.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class PasswordChangeCurrentPasswordHandler(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updatePasswordChangeCurrentPassword(value)
    }
}
