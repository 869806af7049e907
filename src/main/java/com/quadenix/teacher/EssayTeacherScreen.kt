package com.quadenix.teacher

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.ui.AppRole
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.RuntimeLevel

/**
 * The whole screen: the bottom bar of the role in use, one lazy list for the intro or the tab, the
 * activity-result launchers and dialog states the tabs share, and the dialogs drawn above them.
 */
@Composable
internal fun EssayTeacherScreen(viewModel: MainViewModel) {
    val state = viewModel.state
    val context = LocalContext.current

    // Classes and roster
    val rosterFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { _ -> }
    val requestRosterCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }
    val rosterGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { _ -> }

    // Review settings
    val promptGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { _ -> }
    val requestPromptCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }

    // Batch review
    val imageManagerStudentIdState = remember { ImageManagerStudentIdState() }
    val reviewSuggestionStudentIdState = remember { mutableStateOf<String?>(null) }
    val reviewSubmitStudentIdState = remember { mutableStateOf<String?>(null) }
    val resetStudentIdState = remember { mutableStateOf<String?>(null) }
    val reviewResultStudentIdState = remember { mutableStateOf<String?>(null) }
    val batchExportDialogVisibleState = remember { BatchExportDialogVisibleState() }

    // Profile and settings
    val deleteClassroomConfirmVisibleState = remember { DeleteClassroomConfirmVisibleState() }

    // Student practice and AI review
    val customPracticePromptGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        viewModel.addCustomPracticePromptImages(uris.map { localImageSelectionOf(context, it) })
    }
    val pendingCustomPracticePromptCapture = remember { PendingCustomPracticePromptCaptureFactory() }
    val captureCustomPracticePrompt = rememberCameraCapture(pendingCustomPracticePromptCapture) { viewModel.addCustomPracticePromptImages(listOf(it)) }
    val requestCustomPracticePromptCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) captureCustomPracticePrompt()
    }
    val pendingPracticeImageReplaceState = remember { PendingPracticeImageReplaceFactory() }
    val practiceGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        viewModel.addPracticeImages(uris.map { localImageSelectionOf(context, it) }, pendingPracticeImageReplaceState.value)
    }
    val pendingPracticeCapture = remember { PendingPracticeCaptureFactory() }
    val capturePractice = rememberCameraCapture(pendingPracticeCapture) { viewModel.addPracticeImages(listOf(it), pendingPracticeImageReplaceState.value) }
    val requestPracticeCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) capturePractice()
    }

    // Student growth and settings
    val showStudentSettingsDialogState = remember { SettingsDialogVisibilityState() }
    val pendingGrowthPracticeFocusState = remember { PendingGrowthPracticeFocusFactory() }
    val pendingGrowthPracticeImageReplaceState = remember { PendingGrowthPracticeImageReplaceFactory() }
    val growthPracticeGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { _ -> }
    val requestGrowthPracticeCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }
    val studentAvatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { _ -> }

    // Exports and app update
    val launchAppUpdateInstall: () -> Unit = {}
    val launchExportOpen: (String, com.quadenix.teacher.data.ExportFileRecord?, String?, String?) -> Unit = { _, _, _, _ -> }

    Scaffold(
        bottomBar = {
            if (state.hasEnteredWorkspace) {
                NavigationBar(containerColor = Color.White) {
                    if (state.appRole == AppRole.Teacher) {
                        with(TeacherBottomBarContent(state.teacherTab, SelectTeacherTab(viewModel))) { invoke() }
                    } else {
                        StudentBottomBarItems(state.studentTab, SelectStudentTab(viewModel))(this)
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            content = EssayTeacherLazyColumnContent(
                state = state,
                viewModel = viewModel,
                rosterFileLauncher = rosterFileLauncher,
                requestRosterCameraPermissionLauncher = requestRosterCameraPermissionLauncher,
                rosterGalleryLauncher = rosterGalleryLauncher,
                promptGalleryLauncher = promptGalleryLauncher,
                requestPromptCameraPermissionLauncher = requestPromptCameraPermissionLauncher,
                context = context,
                imageManagerStudentIdState = imageManagerStudentIdState,
                reviewSuggestionStudentIdState = reviewSuggestionStudentIdState,
                reviewSubmitStudentIdState = reviewSubmitStudentIdState,
                resetStudentIdState = resetStudentIdState,
                batchExportDialogVisibleState = batchExportDialogVisibleState,
                reviewResultStudentIdState = reviewResultStudentIdState,
                deleteClassroomConfirmVisibleState = deleteClassroomConfirmVisibleState,
                launchAppUpdateInstall = launchAppUpdateInstall,
                launchExportOpen = launchExportOpen,
                customPracticePromptGalleryLauncher = customPracticePromptGalleryLauncher,
                requestCustomPracticePromptCameraPermissionLauncher = requestCustomPracticePromptCameraPermissionLauncher,
                practiceGalleryLauncher = practiceGalleryLauncher,
                pendingPracticeImageReplaceState = pendingPracticeImageReplaceState,
                requestPracticeCameraPermissionLauncher = requestPracticeCameraPermissionLauncher,
                showStudentSettingsDialogState = showStudentSettingsDialogState,
                growthPracticeGalleryLauncher = growthPracticeGalleryLauncher,
                pendingGrowthPracticeFocusState = pendingGrowthPracticeFocusState,
                pendingGrowthPracticeImageReplaceState = pendingGrowthPracticeImageReplaceState,
                requestGrowthPracticeCameraPermissionLauncher = requestGrowthPracticeCameraPermissionLauncher,
                studentAvatarLauncher = studentAvatarLauncher,
            ),
        )

        // Classroom dialogs

        // Review dialogs

        // History dialog, export and update progress

        // Student settings dialog
    }
}

@Composable
internal fun RowScope.ReplicaTeacherNavItem(selected: Boolean, label: String, icon: ImageVector, onClick: () -> Unit) {
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, contentDescription = label) },
        label = { Text(label) },
    )
}

/**
 * Before the workspace: the runtime status, then the role choice.
 */
@Composable
internal fun LazyItemScope.EssayTeacherWorkspaceIntro(state: AppUiState, viewModel: MainViewModel) {
    val selectedRole = remember { RoleLandingSectionSelectedRole() }
    val selectedTeacherSubject = remember { mutableStateOf(state.teacherSubject) }
    Column {
        EssayTeacherRuntimeStatus(state, viewModel)
        RoleLandingSectionContent(
            onEnterTeacherWorkspace = viewModel::enterTeacherWorkspace,
            selectedTeacherSubject = selectedTeacherSubject,
            onEnterStudentWorkspace = viewModel::enterStudentWorkspace,
            selectedRole = selectedRole,
        ).invoke()
    }
}

@Composable
internal fun EssayTeacherRuntimeStatus(state: AppUiState, viewModel: MainViewModel) {
    RuntimeStatusItem(state, viewModel).invoke()
}

@Composable
internal fun RuntimeStatusBanner(state: AppUiState, onProbeRuntime: () -> Unit) {
    val tint = when (state.runtimeLevel) {
        RuntimeLevel.Ok -> Color(0xFF1B7F3B)
        RuntimeLevel.Warning -> Color(0xFFB26A00)
        RuntimeLevel.Error -> BrandDangerInk
    }
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        color = BrandSurfaceMuted,
    ) {
        Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(state.runtimeLabel, color = tint, fontWeight = FontWeight.SemiBold)
                Text("模型：${state.runtimeModel}", color = BrandMuted, style = MaterialTheme.typography.bodySmall)
                if (state.runtimeNote.isNotBlank()) {
                    Text(state.runtimeNote, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
            FilledTonalButton(onClick = onProbeRuntime, enabled = !state.isLoadingRuntime) {
                RuntimeStatusBannerButtonLabel(state)
            }
        }
    }
}

@Composable
internal fun RoleSection(selectedRole: AppRole, onSwitchRole: (AppRole) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(6.dp)) {
        TextButton(onClick = RoleSectionSwitchToTeacher(onSwitchRole), modifier = Modifier.weight(1f)) {
            RoleSegmentLabel("老师端", selectedRole == AppRole.Teacher).invoke(this)
        }
        TextButton(onClick = RoleSectionSwitchToStudent(onSwitchRole), modifier = Modifier.weight(1f)) {
            RoleSegmentLabel("学生端", selectedRole == AppRole.Student).invoke(this)
        }
    }
}
