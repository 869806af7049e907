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
 * Builds a new callback object for each action on every composition, because none of them are
 * remembered.
 */
internal class ReplicaTeacherSettingsContent(
    private val state: AppUiState,
    private val viewModel: MainViewModel,
    private val promptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val requestPromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context
) {
    @Composable
    operator fun invoke(thisItem: LazyItemScope) {
        // Makes the lazy item scope the receiver, so a screen declared on LazyItemScope can be
        // called.
        with(thisItem) {
            // Arguments are positional. Several callbacks share the same type, so swapping two of
            // them still compiles but wires up the wrong action.
            ReplicaTeacherSettingsScreen(
                state,
                ReplicaSettingAction1(viewModel),
                ReplicaSettingAction2(viewModel),
                ReplicaSettingAction3(viewModel),
                ReplicaSettingAction4(viewModel),
                ReplicaSettingAction5(promptGalleryLauncher),
                PromptCameraPermissionRequest(requestPromptCameraPermissionLauncher),
                RemovePromptImage(viewModel),
                ClearPromptImages(viewModel),
                GenerateAssignmentPrompt(viewModel, context),
                ReplicaSettingAction10(viewModel, context),
                ReplicaSettingAction11(viewModel)
            )
        }
    }
}
