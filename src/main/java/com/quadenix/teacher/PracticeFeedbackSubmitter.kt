/*
 * Function object that forwards a growth-practice focus and instruction to the view model, passing
 * the context's ContentResolver along.
 */
package com.quadenix.teacher

import android.content.Context
import com.quadenix.teacher.ui.MainViewModel

internal class PracticeFeedbackSubmitter(private val viewModel: MainViewModel, private val context: Context) : (String, String) -> Unit {
  override fun invoke(
    focus: String,
    instruction: String,
  ) {
    viewModel.submitGrowthPracticeFeedback(context.contentResolver, focus, instruction)
  }
}
