package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/** Forwards edits to the full-score text. */
internal class FullScoreUpdater(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    /**
     * The score stays a raw string here and is never parsed.
     */
    override fun invoke(score: String) {
        viewModel.updateFullScore(score)
    }
}
