/*
 * Forwards the prompt text the student picked to the view model's prompt selection.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SelectPracticePrompt(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(prompt: String) {
        viewModel.selectPracticePrompt(prompt)
    }
}
