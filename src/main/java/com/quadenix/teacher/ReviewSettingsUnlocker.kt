package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/** Unlocks the review settings for editing. */
internal class ReviewSettingsUnlocker(
    private val viewModel: MainViewModel,
) : () -> Unit {
    /**
     * Takes no input. Each call only forwards the unlock request.
     */
    override fun invoke() {
        viewModel.unlockReviewSettings()
    }
}
