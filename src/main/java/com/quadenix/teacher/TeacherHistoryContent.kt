package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * Lazy list item showing student history. The item scope is unused.
 */
private class TeacherHistoryContent(
    private val state: AppUiState,
    private val viewModel: MainViewModel,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Refresh and opening an item go straight to the captured view model.
        ReplicaTeacherHistoryScreen(
            state = state,
            onRefreshHistory = viewModel::refreshTeacherStudentHistory,
            onOpenHistoryItem = viewModel::openTeacherStudentHistory,
        )
    }
}
