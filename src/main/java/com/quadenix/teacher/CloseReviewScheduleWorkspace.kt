/*
 * Exposes the view model's closeReviewScheduleWorkspace call as a no-argument function object for
 * use as a UI callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class CloseReviewScheduleWorkspace(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeReviewScheduleWorkspace()
    }
}
