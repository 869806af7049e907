/*
 * Forwards practice note text to the view model as a one-argument callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdatePracticeNote(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(note: String) {
        viewModel.updatePracticeNote(note)
    }
}
