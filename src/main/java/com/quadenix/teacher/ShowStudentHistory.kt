/*
 * Switches the student view to the history tab, with self-practice chosen as the history source.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentHistorySource
import com.quadenix.teacher.ui.StudentTab

internal class ShowStudentHistory(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        // The source is set first and the tab second, so self-practice is already chosen when the
        // tab changes.
        viewModel.selectStudentHistorySource(StudentHistorySource.SelfPractice)
        viewModel.selectStudentTab(StudentTab.History)
    }
}
