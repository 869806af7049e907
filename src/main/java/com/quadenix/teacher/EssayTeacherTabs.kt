package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

// Tabs whose screens have not joined the build yet show nothing; each one's issue replaces its entry.

@Composable
internal fun LazyItemScope.EssayTeacherStudentHistoryTab(state: AppUiState, viewModel: MainViewModel) {}

@Composable
internal fun LazyItemScope.EssayTeacherClassworkExport(
    state: AppUiState,
    launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
) {}

@Composable
internal fun LazyItemScope.EssayTeacherPracticeExport(
    state: AppUiState,
    launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit,
) {}
internal fun LazyItemScope.EssayTeacherSettingsTab(
    state: AppUiState,
    viewModel: MainViewModel,
    promptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    requestPromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
) {}

