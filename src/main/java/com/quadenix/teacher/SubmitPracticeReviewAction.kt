/*
 * Builds an action that submits the practice review, handing the view model the context's content
 * resolver.
 */
package com.quadenix.teacher

import android.content.Context
import com.quadenix.teacher.ui.MainViewModel

private fun SubmitPracticeReviewAction(viewModel: MainViewModel, context: Context): () -> Unit =
    { viewModel.submitPracticeReview(context.contentResolver) }
