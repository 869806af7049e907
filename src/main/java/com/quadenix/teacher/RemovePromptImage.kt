/*
 * Passes the prompt image string received by this callback unchanged to the view model's
 * removePromptImage.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class RemovePromptImage(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(promptImage: String) {
        viewModel.removePromptImage(promptImage)
    }
}
