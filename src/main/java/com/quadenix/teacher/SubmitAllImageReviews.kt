/*
 * Calls the view model's submitAllImageReviews with the content resolver of the Context given at
 * construction, as a no-argument callback.
 */
package com.quadenix.teacher

import android.content.Context

import com.quadenix.teacher.ui.MainViewModel

internal class SubmitAllImageReviews(
    private val viewModel: MainViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.submitAllImageReviews(context.contentResolver)
    }
}
