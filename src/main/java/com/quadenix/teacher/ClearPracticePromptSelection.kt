/*
 * Wraps the view model's clearing of the chosen practice prompt as a no-argument callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class ClearPracticePromptSelection(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearPracticePromptSelection()
    }
}
