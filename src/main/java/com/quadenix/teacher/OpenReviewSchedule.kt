/*
 * Forwards the batch id given to this one-argument callback straight to the view model's
 * openReviewSchedule.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class OpenReviewSchedule(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(batchId: String) {
        viewModel.openReviewSchedule(batchId)
    }
}
