/*
 * Builds the teacher settings tab inside a lazy list item. It wraps the view model, the two
 * activity-result launchers and the Context in small function-object adapters and hands them, with
 * the UI state, to ReplicaTeacherSettingsScreen. The adapters are constructed without remember, so
 * each recomposition creates new instances.
 */
package com.quadenix.teacher

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
 * item's content.
 */
@Composable
internal fun LazyItemScope.EssayTeacherSettingsTab(
    state: AppUiState,
    viewModel: MainViewModel,
    promptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    requestPromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context
) {
    // Arguments are positional, so their order must match the screen's parameter list; swapping
    // two adapters of the same function type would still compile.
    ReplicaTeacherSettingsScreen(
        state,
        AssignmentPromptUpdater(viewModel),
        NotesUpdater(viewModel),
        FullScoreUpdater(viewModel),
        ReviewToneUpdater(viewModel),
        PromptGalleryPicker(promptGalleryLauncher),
        PromptCameraPermissionRequest(requestPromptCameraPermissionLauncher),
        RemovePromptImage(viewModel),
        ClearPromptImages(viewModel),
        GenerateAssignmentPrompt(viewModel, context),
        ReviewSettingsSaver(viewModel, context),
        ReviewSettingsUnlocker(viewModel),
        SelectTeacherSubject(viewModel),
        SelectSchoolStage(viewModel),
        UpdateGradeLevelAction(viewModel)
    )
}
