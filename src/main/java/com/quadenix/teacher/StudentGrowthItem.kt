/*
 * Builds the student growth tab. It loads the student memory profile when the composable enters
 * composition, then bundles state, launchers and pending-request states into a StudentGrowthItem
 * and invokes it. The invoke extension turns those into callbacks for StudentGrowthSection.
 * Subject and feedback go to the view model, while image and camera actions write the pending
 * focus and replace flag before launching. Avatar and settings actions use their own launcher and
 * dialog flag.
 */
package com.quadenix.teacher

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * Holds everything the growth callbacks need. The pending focus here is MutableState<String?>,
 * while the request classes take MutableState<String>.
 */
internal class StudentGrowthItem(
  val state: AppUiState,
  val viewModel: MainViewModel,
  val showStudentSettingsDialog: MutableState<Boolean>,
  val context: Context,
  val growthPracticeGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
  val pendingGrowthPracticeFocus: MutableState<String?>,
  val pendingGrowthPracticeImageReplace: MutableState<Boolean>,
  val requestGrowthPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
  val studentAvatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
)

/**
 * LaunchedEffect keyed on Unit runs the load once per entry into composition and not again on
 * recomposition, then every argument is handed to a StudentGrowthItem.
 */
@Composable
internal fun LazyItemScope.EssayTeacherGrowthTab(
  state: AppUiState,
  viewModel: MainViewModel,
  showStudentSettingsDialogState: MutableState<Boolean>,
  context: Context,
  growthPracticeGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
  pendingGrowthPracticeFocusState: MutableState<String?>,
  pendingGrowthPracticeImageReplaceState: MutableState<Boolean>,
  requestGrowthPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
  studentAvatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
  // The memory profile is read from the server each time the tab opens.
  LaunchedEffect(Unit) { viewModel.loadStudentMemory() }
  /**
   * Nothing is remembered, so the item and its callbacks are rebuilt and invoked on each
   * recomposition.
   */
  StudentGrowthItem(
    state, viewModel, showStudentSettingsDialogState, context, growthPracticeGalleryLauncher, pendingGrowthPracticeFocusState,
    pendingGrowthPracticeImageReplaceState, requestGrowthPracticeCameraPermissionLauncher, studentAvatarLauncher,
  )()
}

@Composable internal operator fun StudentGrowthItem.invoke() {
  val onSelectGrowthSubject = PracticeSubjectSelector(viewModel)
  val onSubmitGrowthFeedback = PracticeFeedbackSubmitter(viewModel, context)
  // Same steps as GrowthPracticeCameraRequest, written inline. MutableState is invariant, so the
  // nullable focus state cannot be passed to that class.
  val onWritePracticeCamera = { focus: String, replace: Boolean ->
    pendingGrowthPracticeFocus.value = focus
    pendingGrowthPracticeImageReplace.value = replace
    requestGrowthPracticeCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
  }
  // Gallery counterpart of the camera lambda: the pending values are set first, then the
  // image-only photo picker opens and returns one Uri or null.
  val onWritePracticeImages = { focus: String, replace: Boolean ->
    pendingGrowthPracticeFocus.value = focus
    pendingGrowthPracticeImageReplace.value = replace
    growthPracticeGalleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
  }
  val onPickAvatar = StudentAvatarPicker(studentAvatarLauncher)
  val onOpenSettings = StudentSettingsOpener(showStudentSettingsDialog)
  // History gets its own ShowStudentHistory function object built on the view model, like the
  // other callbacks.
  StudentGrowthSection(
    state = state,
    onSelectGrowthSubject = onSelectGrowthSubject,
    onSubmitGrowthFeedback = onSubmitGrowthFeedback,
    onWritePracticeImages = onWritePracticeImages,
    onWritePracticeCamera = onWritePracticeCamera,
    onPickAvatar = onPickAvatar,
    onOpenSettings = onOpenSettings,
    onShowPracticeHistory = ShowStudentHistory(viewModel),
  )
}
