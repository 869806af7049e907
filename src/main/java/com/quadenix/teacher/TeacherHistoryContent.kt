/*
 * Renders the teacher history tab inside a lazy list item, giving the screen the current UI state
 * plus the view model's history refresh and open methods.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

@Composable
internal fun LazyItemScope.EssayTeacherTeacherHistoryTab(
    state: AppUiState,
    viewModel: MainViewModel,
) {
        ReplicaTeacherHistoryScreen(
            state = state,
            onRefreshHistory = viewModel::refreshTeacherStudentHistory,
            onOpenHistoryItem = viewModel::openTeacherStudentHistory,
        )
}
