/*
 * Builds the review tab by wiring the review screen to the view model and to dialog-selection
 * state that the caller owns. Because each MutableState belongs to the caller, the setter and
 * show/hide wrappers write into state that outlives this item. Wrappers over state are remembered
 * with their state object as the key, so they stay the same instance across recompositions until
 * the caller passes a different state. Wrappers over the view model are created anew on every
 * recomposition.
 */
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
 * and callbacks come in as parameters.
 */
@Composable
internal fun LazyItemScope.EssayTeacherReviewTab(
    state: AppUiState,
    viewModel: MainViewModel,
    imageManagerStudentIdState: MutableState<String?>,
    reviewSuggestionStudentIdState: MutableState<String?>,
    reviewSubmitStudentIdState: MutableState<String?>,
    resetStudentIdState: MutableState<String?>,
    batchExportDialogVisibleState: MutableState<Boolean>,
    reviewResultStudentIdState: MutableState<String?>,
    context: Context,
) {
        // The reset action captures the selected student id when this runs, turning null into an
        // empty string. Reading that state here subscribes the composable to it, so each change to
        // the selected id recomposes and builds a fresh action with the new id.
        ReplicaTeacherReviewScreen(
            state = state,
            onOpenSchedule = OpenReviewSchedule(viewModel),
            onPublish = PublishSelectedReviewBatch(viewModel),
            onRenameSchedule = RenameReviewSchedule(viewModel),
            setImageManagerStudentId = remember(imageManagerStudentIdState) { SetImageManagerStudentId(imageManagerStudentIdState) },
            setReviewSuggestionStudentId = remember(reviewSuggestionStudentIdState) { SetReviewSuggestionStudentId(reviewSuggestionStudentIdState) },
            setReviewSubmitStudentId = remember(reviewSubmitStudentIdState) { SetReviewSubmitStudentId(reviewSubmitStudentIdState) },
            onOpenSubmittedReview = OpenLatestReviewResult(viewModel, reviewResultStudentIdState),
            setResetStudentId = remember(resetStudentIdState) { SetResetStudentId(resetStudentIdState) },
            onResetStudent = ResetStudentAction(viewModel, resetStudentIdState.value.orEmpty(), resetStudentIdState),
            onDismissBatchExportDialog = remember(batchExportDialogVisibleState) { EssayTeacherHideBatchExportDialog(batchExportDialogVisibleState) },
            onBackToStudents = OpenSelectedReviewSchedule(state, viewModel),
            onDiscardReviewChanges = CloseReviewScheduleWorkspace(viewModel),
            onSubmitAll = SubmitAllImageReviews(viewModel, context),
            onShowBatchExportDialog = remember(batchExportDialogVisibleState) { ShowBatchExportDialog(batchExportDialogVisibleState) },
            onRefreshSchedules = viewModel::refreshScheduleScoreSummary,
            onRetract = viewModel::retractSelectedReviewBatch,
        )
}
