/*
 * Passes a practice image's id string to the view model for removal, as a callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class RemovePracticeImage(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.removePracticeImage(id)
    }
}
