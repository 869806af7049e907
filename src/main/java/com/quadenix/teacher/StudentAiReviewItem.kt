/*
 * Builds the AI review tab for a student's essay practice inside a lazy list item. It first keeps
 * the prompt bank in step with the current practice subject and school stage. It then passes
 * StudentAiReviewSection small callback objects or lambdas, which forward to MainViewModel or to
 * the activity result launchers handed in. Gallery and camera picks for practice images share one
 * replace flag. Custom prompt images go through their own separate gallery launcher and camera
 * permission launcher.
 */
package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * The context supplies the content resolver that is passed to custom prompt generation and to
 * review submission.
 */
@Composable
internal fun LazyItemScope.EssayTeacherAiReviewTab(
    state: AppUiState,
    viewModel: MainViewModel,
    customPracticePromptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    requestCustomPracticePromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    practiceGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    pendingPracticeImageReplaceState: MutableState<Boolean>,
    requestPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // The prompt bank of the practice subject loads once shown (from the cache while it is fresh).
    LaunchedEffect(state.practiceSubject, state.schoolStage) { viewModel.refreshPracticePrompts(forceRefresh = false) }
    run {
        // Both practice image launches write pendingPracticeImageReplaceState, so the flag holds
        // the choice from whichever launch ran last. The custom prompt image actions never touch
        // that flag.
        StudentAiReviewSection(
            state = state,
            onSelectEssay = SelectPracticePrompt(viewModel),
            onClearEssay = ClearPracticePromptSelection(viewModel),
            onGeneratePracticePrompt = PickCustomPromptImageAction(customPracticePromptGalleryLauncher),
            onPickPracticePromptImageFromCamera = RequestCustomPromptCameraPermissionAction(requestCustomPracticePromptCameraPermissionLauncher),
            onRemovePracticePromptImage = {
                viewModel.removeCustomPracticePromptImage(it)
            },
            onGeneratePracticeCustomPrompt = {
                viewModel.generateCustomPracticePrompt(context.contentResolver)
            },
            onUsePracticeCustomPrompt = {
                viewModel.selectCustomPracticePrompt()
            },
            onUpdatePracticeNote = UpdatePracticeNote(viewModel),
            onPickPracticeImagesFromGallery = PracticeGalleryLaunch(practiceGalleryLauncher, pendingPracticeImageReplaceState),
            onPickPracticeImageFromCamera = PracticeCameraLaunch(
                requestPracticeCameraPermissionLauncher,
                pendingPracticeImageReplaceState,
            ),
            onSelectPracticeItem = SelectPracticeCategory(viewModel),
            onSubmit = SubmitPracticeReview(viewModel, context),
            onRefresh = RefreshPracticePrompts(viewModel),
            onUpdateCustomPromptText = UpdateCustomPromptTextAction(viewModel),
        )
    }
}
