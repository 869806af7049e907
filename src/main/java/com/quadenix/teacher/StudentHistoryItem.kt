/*
 * Places the student history section in a lazy list item and wires its callbacks to MainViewModel.
 * Source selection, history loading, opening an essay and opening a practice attempt go straight
 * to view-model methods by reference. Subject selection instead uses the listener built by
 * PracticeSubjectSelector from the same view model.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/** 学生历史记录列表项：组合 StudentHistorySection。 */
@Composable
internal fun LazyItemScope.EssayTeacherStudentHistoryTab(
    state: AppUiState,
    viewModel: MainViewModel,
) {
    run {
        StudentHistorySection(
            state = state,
            onSubjectSelected = PracticeSubjectSelector(viewModel),
            onSourceSelected = viewModel::selectStudentHistorySource,
            onLoadHistory = viewModel::loadStudentHistory,
            onOpenEssay = viewModel::selectStudentHistory,
            onOpenPracticeAttempt = viewModel::selectPracticeAttempt,
        )
    }
}
