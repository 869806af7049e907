/*
 * Builds an action that first switches the student history source to self-practice and then
 * selects the History tab.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentHistorySource
import com.quadenix.teacher.ui.StudentTab

internal fun ShowSelfPracticeHistoryAction(viewModel: MainViewModel): () -> Unit =
    {
        viewModel.selectStudentHistorySource(StudentHistorySource.SelfPractice)
        viewModel.selectStudentTab(StudentTab.History)
    }
