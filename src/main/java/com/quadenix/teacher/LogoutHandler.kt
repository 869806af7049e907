/*
 * Exposes the view model's logout as a no-argument callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class LogoutHandler(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.logout()
    }
}
