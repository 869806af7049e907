/*
 * Adapts the view model's clearPromptImages call into a no-argument function object that a screen
 * can take as a callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class ClearPromptImages(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearPromptImages()
    }
}
