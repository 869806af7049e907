/*
 * Forwards a batch id and its new name, in that argument order, to the view model's
 * renameReviewSchedule.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class RenameReviewSchedule(
    private val viewModel: MainViewModel
) : (String, String) -> Unit {
    override fun invoke(batchId: String, newName: String) {
        viewModel.renameReviewSchedule(batchId, newName)
    }
}
