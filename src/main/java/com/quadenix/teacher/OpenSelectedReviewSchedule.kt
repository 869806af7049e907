/*
 * Reopens the review schedule for the openedReviewBatchId held in the AppUiState captured at
 * construction, as a no-argument callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

internal class OpenSelectedReviewSchedule(
    private val state: AppUiState,
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        // When openedReviewBatchId is null, the view model is not called and the callback does
        // nothing.
        state.openedReviewBatchId?.let(viewModel::openReviewSchedule)
    }
}
