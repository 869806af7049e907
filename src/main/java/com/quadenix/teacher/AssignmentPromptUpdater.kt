package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/** Forwards edits to the assignment prompt text. */
internal class AssignmentPromptUpdater(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    /**
     * Each edit is passed through as is, empty text included.
     */
    override fun invoke(text: String) {
        viewModel.updateAssignmentPromptText(text)
    }
}
