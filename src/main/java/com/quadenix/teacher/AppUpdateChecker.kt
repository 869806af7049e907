/*
 * Wraps the view model's app update check as a no-argument function value.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

private class AppUpdateChecker(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.checkAppUpdate()
    }
}
