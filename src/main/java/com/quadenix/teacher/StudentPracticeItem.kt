/*
 * Wires the student Practice section to the view model and the screen's image launchers.
 * StudentPracticeItem holds the pieces, and its invoke maps each section event to a view model
 * call. Image and photo actions are the exception: they set the pending replace flag before
 * launching the multi-image gallery or the camera permission request. EssayTeacherPracticeTab
 * builds the item and invokes it.
 */
package com.quadenix.teacher

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * The gallery launcher yields a List<Uri>, so several images can come back at once, and a
 * cancelled pick gives an empty list.
 */
internal class StudentPracticeItem(
  val state: AppUiState,
  val viewModel: MainViewModel,
  val practiceGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
  val pendingPracticeImageReplace: MutableState<Boolean>,
  val requestPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
  val context: Context,
)

@Composable internal operator fun StudentPracticeItem.invoke() {
  /**
   * Photo capture writes the replace flag before requesting camera permission, so the flag is set
   * when the permission result arrives. Response submission passes the context's ContentResolver
   * to the view model.
   */
  StudentPracticeSection(
    state = state,
    onSelectSubject = PracticeSubjectSelector(viewModel),
    onSaveSubject = { viewModel.savePracticeSubject() },
    onUpdateSubject = { viewModel.updatePracticeEditingSubject(it) },
    onRemoveSubject = { viewModel.removePracticeSubject(it) },
    onCancelEdit = { viewModel.cancelPracticeEdit() },
    onUpdateDraft = { viewModel.updatePracticeDraft(it) },
    // The pending flag tells the result callback whether picked images replace the current ones.
    onPickImages = PracticeGalleryLaunch(practiceGalleryLauncher, pendingPracticeImageReplace),
    onTakePhoto = { replace: Boolean ->
      pendingPracticeImageReplace.value = replace
      requestPracticeCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    },
    onRemoveImage = RemovePracticeImage(viewModel),
    onSubmitResponse = { viewModel.submitLearningPracticeResponse(context.contentResolver) },
    onViewImages = { viewModel.openPracticeImageViewer() },
    onCloseImages = { viewModel.closePracticeImageViewer() },
  )
}

/** The student Practice tab (随堂练笔): the practice section bound to this screen's launchers. */
@Composable
internal fun LazyItemScope.EssayTeacherPracticeTab(
  state: AppUiState,
  viewModel: MainViewModel,
  practiceGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
  pendingPracticeImageReplaceState: MutableState<Boolean>,
  requestPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
  context: Context,
) {
  // A fresh item is built on every recomposition and called at once.
  StudentPracticeItem(state, viewModel, practiceGalleryLauncher, pendingPracticeImageReplaceState, requestPracticeCameraPermissionLauncher, context).invoke()
}
