package com.quadenix.teacher

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * Lazy list item content for the review screen. The item scope parameter is unused, and all state
 * and callbacks come in through the constructor.
 */
private class TeacherReviewContent(
    private val state: AppUiState,
    private val viewModel: MainViewModel,
    private val imageManagerStudentId: MutableState<String>,
    private val reviewSuggestionStudentId: MutableState<String>,
    private val reviewSubmitStudentId: MutableState<String>,
    private val resetStudentId: MutableState<String>,
    private val batchExportDialogVisible: MutableState<Boolean>,
    private val reviewResultStudentId: MutableState<String>,
    private val context: Context,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        ReplicaTeacherReviewScreen(
            state = state,
            onAction = TeacherReviewStringAction(viewModel),
            onVoidAction = TeacherReviewAction(viewModel),
            onPairAction = TeacherReviewStringPairAction(viewModel),
            setImageManagerStudentId = remember(imageManagerStudentId) { ImageManagerStudentIdSetter(imageManagerStudentId) },
            setReviewSuggestionStudentId = remember(reviewSuggestionStudentId) { ReviewSuggestionStudentIdSetter(reviewSuggestionStudentId) },
            setReviewSubmitStudentId = remember(reviewSubmitStudentId) { ReviewSubmitStudentIdSetter(reviewSubmitStudentId) },
            onOpenSubmittedReview = ReviewResultHandler(viewModel, reviewResultStudentId),
            setResetStudentId = remember(resetStudentId) { ResetStudentIdSetter(resetStudentId) },
            onResetStudent = ResetStudentAction(viewModel, context),
            onDismissBatchExportDialog = remember(batchExportDialogVisible) { BatchExportDialogHider(batchExportDialogVisible) },
            onBackToStudents = ReviewBackAction(state, viewModel),
            onDiscardReviewChanges = ReviewRefreshAction(viewModel),
        )
    }
}
