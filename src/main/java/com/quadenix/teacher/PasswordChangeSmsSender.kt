/*
 * Triggers the view model's password-change SMS send as a no-argument callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class PasswordChangeSmsSender(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.sendPasswordChangeSms()
    }
}
