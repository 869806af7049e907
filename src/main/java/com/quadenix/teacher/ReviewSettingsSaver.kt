package com.quadenix.teacher

import android.content.Context
import com.quadenix.teacher.ui.MainViewModel

/** Saves the review settings using the context's content resolver. */
internal class ReviewSettingsSaver(
    private val viewModel: MainViewModel,
    private val context: Context,
) : () -> Unit {
    /**
     * The resolver is read from the context on each call, not captured at construction.
     */
    override fun invoke() {
        viewModel.saveReviewSettings(context.contentResolver)
    }
}
