package com.quadenix.teacher

import android.Manifest
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/**
 * Lazy list item content that shows the classroom roster screen and wires
 * its callbacks to the launchers and the view model.
 */
@Composable
internal fun LazyItemScope.EssayTeacherClassroomTab(
    state: AppUiState,
    viewModel: MainViewModel,
    rosterFileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    requestRosterCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    rosterGalleryLauncher: ManagedActivityResultLauncher<
        PickVisualMediaRequest,
        List<@JvmSuppressWildcards Uri>,
        >,
) {
    // Renders the roster screen. Every callback here only forwards to a launcher or to the view
    // model, so this item keeps no state of its own.
    // The camera action asks for CAMERA permission rather than opening a camera, and the
    // gallery picker is limited to images. Student indexes, codes and metadata fields reach
    // the view model unchanged. File picking, metadata saving, class loading, renaming and
    // archiving go through their own callable classes.
    ReplicaTeacherClassroomScreen(
        state = state,
        onPickRosterFile = RosterFilePicker(rosterFileLauncher),
        onPickRosterCamera = {
            requestRosterCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        },
        onPickRosterGallery = {
            rosterGalleryLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        },
        onSaveClassRoster = {
            viewModel.saveClassroomRoster()
        },
        onSaveMetadata = SaveClassroomMetadataHandler(viewModel),
        onLoadClass = LoadClassroomHandler(viewModel),
        onAddStudent = { name, code -> viewModel.addStudent(name, code) },
        onDeleteStudent = { index -> viewModel.removeStudent(index) },
        onSaveStudentCode = { index, code -> viewModel.updateStudentCode(index, code) },
        onRenameStudent = StudentNameUpdater(viewModel),
        onArchiveStudent = StudentArchiver(viewModel),
        onToggleShowArchived = { viewModel.toggleShowArchivedStudents() },
        onConfirmOcrPreview = { viewModel.confirmRosterOcrPreview() },
        onDismissOcrPreview = { viewModel.dismissRosterOcrPreview() },
    )
}
