package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * Binds launchers, state and context once, so that a lazy list item block can run this as a
 * LazyItemScope extension and render the student AI review section.
 */
private class StudentAiReviewItem(
    private val state: AppUiState,
    private val viewModel: MainViewModel,
    private val customPracticePromptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val requestCustomPracticePromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val practiceGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val pendingPracticeImageReplace: MutableState<Boolean>,
    private val requestPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Generating a custom prompt and submitting both pass context.contentResolver to the view
        // model. The gallery and camera paths write the same pendingPracticeImageReplace state, so
        // the most recent pick decides the replace flag.
        StudentAiReviewSection(
            state = state,
            onSelectEssay = SelectStudentAiEssay(viewModel),
            onClearEssay = ClearStudentAiSelection(viewModel),
            onGeneratePracticePrompt = LaunchCustomPromptGallery(customPracticePromptGalleryLauncher),
            onPickPracticePromptImageFromCamera = RequestCustomPromptCamera(requestCustomPracticePromptCameraPermissionLauncher),
            onRemovePracticePromptImage = {
                viewModel.removeCustomPracticePromptImage(it)
            },
            onGeneratePracticeCustomPrompt = {
                viewModel.generateCustomPracticePrompt(context.contentResolver)
            },
            onUsePracticeCustomPrompt = {
                viewModel.selectCustomPracticePrompt()
            },
            onUpdatePracticeNote = {
                viewModel.updatePracticeNote(it)
            },
            onPickPracticeImagesFromGallery = { replace ->
                // Remember whether the picked images should replace the current ones.
                pendingPracticeImageReplace.value = replace
                practiceGalleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            onPickPracticeImageFromCamera = RequestPracticeCamera(
                requestPracticeCameraPermissionLauncher,
                pendingPracticeImageReplace,
            ),
            onSelectPracticeItem = SelectStudentAiItem(viewModel),
            onSubmit = SubmitStudentAiReview(viewModel, context),
            onRefresh = RefreshStudentAi(viewModel),
        )
    }
}
