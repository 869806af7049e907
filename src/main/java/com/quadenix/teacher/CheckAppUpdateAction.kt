/*
 * Exposes the view model's app update check as a no-argument callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class CheckAppUpdateAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.checkAppUpdate()
    }
}
