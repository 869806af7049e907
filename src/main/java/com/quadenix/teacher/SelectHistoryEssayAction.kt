/*
 * Forwards a chosen essay id to the view model's history essay selection.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SelectHistoryEssayAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(essayId: String) {
        viewModel.selectTeacherStudentHistoryEssay(essayId)
    }
}
