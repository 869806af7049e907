/*
 * Adapts the view model's tone setter into a one-argument callback and passes each selected tone
 * through unchanged.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.ReviewTone

/** Forwards the selected review tone. */
internal class ReviewToneUpdater(
    private val viewModel: MainViewModel,
) : (ReviewTone) -> Unit {
    override fun invoke(tone: ReviewTone) {
        viewModel.updateReviewTone(tone)
    }
}
