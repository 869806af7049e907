/*
 * Submits the practice for AI review, passing the view model a content resolver taken from the
 * given context.
 */
package com.quadenix.teacher

import android.content.Context
import com.quadenix.teacher.ui.MainViewModel

internal class SubmitPracticeReview(
    private val viewModel: MainViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        viewModel.submitPracticeReview(context.contentResolver)
    }
}
