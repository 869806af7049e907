package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/** Forwards edits to the review notes. */
internal class NotesUpdater(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    /**
     * Each notes edit is passed through as is, empty text included.
     */
    override fun invoke(notes: String) {
        viewModel.updateNotes(notes)
    }
}
