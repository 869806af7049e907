package com.quadenix.teacher

import androidx.activity.ComponentActivity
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
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.quadenix.teacher.data.LocalImageSelection
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.window.Dialog
import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.StudentReviewDraftState
import androidx.compose.ui.window.DialogProperties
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
    val scope = rememberCoroutineScope()

    // Classes and roster
    val pendingRosterCaptureState = remember { mutableStateOf<PendingCapture?>(null) }
    val captureRosterPhoto = rememberCameraCapture(pendingRosterCaptureState) { selection ->
        viewModel.runRosterOcr(context.contentResolver, listOf(selection))
    }
    val rosterFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.importRosterFile(context.contentResolver, uri)
    }
    val requestRosterCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) captureRosterPhoto()
    }
    val rosterGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        viewModel.runRosterOcr(context.contentResolver, uris.map { localImageSelectionOf(context, it) })
    }

    // Review settings
    val pendingPromptCaptureState = remember { mutableStateOf<PendingCapture?>(null) }
    val takePromptPhoto = rememberCameraCapture(pendingPromptCaptureState) { selection -> viewModel.addPromptImages(listOf(selection)) }
    val promptGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        viewModel.addPromptImages(uris.map { pickedImageSelection(context, it) })
    }
    val requestPromptCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePromptPhoto()
    }

    // Batch review
    val imageManagerStudentIdState = remember { ImageManagerStudentIdState() }
    val reviewSuggestionStudentIdState = remember { mutableStateOf<String?>(null) }
    val reviewSubmitStudentIdState = remember { mutableStateOf<String?>(null) }
    val resetStudentIdState = remember { mutableStateOf<String?>(null) }
    val reviewResultStudentIdState = remember { mutableStateOf<String?>(null) }
    val batchExportDialogVisibleState = remember { BatchExportDialogVisibleState() }
    val pendingReviewImageTarget = remember { mutableStateOf<ReviewImageTarget?>(null) }
    val pendingReviewCapture = remember { PendingEssayCaptureFactory() }
    val reviewGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        val target = pendingReviewImageTarget.value
        pendingReviewImageTarget.value = null
        if (target != null && uris.isNotEmpty()) {
            viewModel.appendImagesForStudent(target.studentId, uris.map { reviewImageSelection(context, it) }, target.replaceExisting)
        }
    }
    val takeReviewPhoto = rememberCameraCapture(pendingReviewCapture) { selection ->
        pendingReviewImageTarget.value?.let { viewModel.appendImagesForStudent(it.studentId, listOf(selection), it.replaceExisting) }
        pendingReviewImageTarget.value = null
    }
    val requestReviewCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takeReviewPhoto() else pendingReviewImageTarget.value = null
    }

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
    val growthPracticeGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val focus = pendingGrowthPracticeFocusState.value
        if (uri != null && focus != null) {
            val image = LocalImageSelection(uri.toString(), uri.lastPathSegment ?: "相册图片", context.contentResolver.getType(uri), null)
            viewModel.addGrowthPracticeImage(focus, image, pendingGrowthPracticeImageReplaceState.value)
        }
    }
    val pendingGrowthPracticeCapture = remember { PendingGrowthPracticeCaptureFactory() }
    val captureGrowthPracticePhoto = rememberCameraCapture(pendingGrowthPracticeCapture) { image ->
        pendingGrowthPracticeFocusState.value?.let { focus ->
            viewModel.addGrowthPracticeImage(focus, image, pendingGrowthPracticeImageReplaceState.value)
        }
    }
    val requestGrowthPracticeCameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) captureGrowthPracticePhoto()
    }
    val studentAvatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            scope.launch {
                withContext(Dispatchers.IO) { copyStudentAvatar(context, uri) }?.let(viewModel::updateStudentAvatar)
            }
        }
    }

    // Exports and app update
    val appUpdateScope = rememberCoroutineScope()
    val launchAppUpdateInstall: () -> Unit = {
        appUpdateScope.launch { com.quadenix.teacher.launchAppUpdateInstall(viewModel, context) }
    }
    val exportScope = rememberCoroutineScope()
    val launchExportOpen: (String, ExportFileRecord?, String?, String?) -> Unit = { label, record, submissionId, practiceAttemptId ->
        exportScope.launch { com.quadenix.teacher.launchExportOpen(viewModel, label, context, record, submissionId, practiceAttemptId) }
    }
    val launchBatchExportOpen: (String) -> Unit = { formatLabel ->
        exportScope.launch { com.quadenix.teacher.launchBatchExportOpen(formatLabel, viewModel, context) }
    }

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
        if (deleteClassroomConfirmVisibleState.value) {
            AlertDialog(
                onDismissRequest = HideDeleteClassroomConfirmAction(deleteClassroomConfirmVisibleState),
                title = { Text("删除班级") },
                text = { Text("确定删除「${state.className}」吗？班级和它的花名册会一起删除，且无法恢复。") },
                confirmButton = {
                    TextButton(onClick = DeleteClassroomAction(viewModel, deleteClassroomConfirmVisibleState)) {
                        Text("确认删除班级", color = BrandDangerInk)
                    }
                },
                dismissButton = {
                    TextButton(onClick = HideDeleteClassroomConfirmAction(deleteClassroomConfirmVisibleState)) { Text("取消") }
                },
            )
        }
        if (state.showUnsavedRosterDialog) {
            AlertDialog(
                onDismissRequest = CancelPendingClassroomSwitchAction(viewModel),
                title = { Text("花名册还没保存") },
                text = { Text("「${state.className}」的花名册有未保存的修改，切换班级前要保存吗？") },
                confirmButton = {
                    TextButton(onClick = SaveRosterAndSwitchAction(viewModel)) { Text("保存并切换") }
                },
                dismissButton = {
                    Row {
                        TextButton(onClick = DiscardRosterChangesAction(viewModel)) { Text("不保存") }
                        TextButton(onClick = CancelPendingClassroomSwitchAction(viewModel)) { Text("取消") }
                    }
                },
            )
        }

        // Review dialogs
        imageManagerStudentIdState.value?.let { studentId -> reviewStudentEntry(state, studentId) }?.let { entry ->
            Dialog(onDismissRequest = ClearImageManagerStudentIdAction(imageManagerStudentIdState)) {
                Surface(shape = RoundedCornerShape(24.dp), color = Color.White) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 760.dp),
                        contentPadding = PaddingValues(18.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        item { with(ReviewImageManagerTitle(entry.second.studentName)) { invoke() } }
                        item { with(ReviewImageManagerHint(entry.third)) { invoke() } }
                        item {
                            with(
                                ReviewImageManagerButtons(
                                    onCapturePhoto = RequestCameraPermissionAction(entry, requestReviewCameraPermissionLauncher, pendingReviewImageTarget, imageManagerStudentIdState),
                                    onPickFromGallery = PickGalleryImageAction(entry, reviewGalleryLauncher, pendingReviewImageTarget, imageManagerStudentIdState),
                                    draft = entry.third,
                                    onClearImages = ClearStudentImagesAction(viewModel, entry, imageManagerStudentIdState),
                                    onInjectDebugSample = {},
                                ),
                            ) { invoke() }
                        }
                        items(entry.third.images, key = ReviewImageUriSelector) { image ->
                            ImagePreviewCard(image) { RemoveStudentImageAction(viewModel, entry)(image.uriString) }
                        }
                        if (entry.third.lastMessage.isNotBlank()) {
                            item { with(ReviewImageManagerLastMessage(entry.third)) { invoke() } }
                        }
                        item {
                            TextButton(onClick = ClearImageManagerStudentIdAction(imageManagerStudentIdState)) { Text("完成") }
                        }
                    }
                }
            }
        }
        reviewSuggestionStudentIdState.value?.let { studentId -> reviewStudentEntry(state, studentId) }?.let { entry ->
            val suggestion = remember(entry.first) { mutableStateOf(entry.third.teacherSuggestion) }
            AlertDialog(
                onDismissRequest = ClearReviewSuggestionStudentIdAction(reviewSuggestionStudentIdState),
                title = { Text("${entry.second.studentName} 的教师补充") },
                text = {
                    OutlinedTextField(
                        value = suggestion.value,
                        onValueChange = TeacherSuggestionChange(suggestion),
                        label = { Text("写给批改的补充要求或评语") },
                        minLines = 3,
                    )
                },
                confirmButton = {
                    TextButton(onClick = TeacherSuggestionSave(UpdateTeacherSuggestionAction(viewModel, entry, reviewSuggestionStudentIdState), suggestion)) { Text("保存补充") }
                },
                dismissButton = { TextButton(onClick = ClearReviewSuggestionStudentIdAction(reviewSuggestionStudentIdState)) { Text("取消") } },
            )
        }
        reviewSubmitStudentIdState.value?.let { studentId -> reviewStudentEntry(state, studentId) }?.let { entry ->
            AlertDialog(
                onDismissRequest = ClearReviewSubmitStudentIdAction(reviewSubmitStudentIdState),
                title = { Text("提交批改") },
                text = { Text("提交 ${entry.second.studentName} 的 ${entry.third.images.size} 张作文图片，后台批改完成后自动刷新结果。") },
                confirmButton = { TextButton(onClick = SubmitImageReviewAction(viewModel, entry, context, reviewSubmitStudentIdState)) { Text("确认提交") } },
                dismissButton = { TextButton(onClick = ClearReviewSubmitStudentIdAction(reviewSubmitStudentIdState)) { Text("取消") } },
            )
        }
        resetStudentIdState.value?.let { studentId -> reviewStudentEntry(state, studentId) }?.let { entry ->
            AlertDialog(
                onDismissRequest = ClearResetStudentIdAction(resetStudentIdState),
                title = { Text("重置批改") },
                text = { Text("将清除 ${entry.second.studentName} 在本日程中的批改结果，图片会保留，可以重新提交。") },
                confirmButton = { TextButton(onClick = ResetStudentAction(viewModel, entry.first, resetStudentIdState)) { Text("确认重置") } },
                dismissButton = { TextButton(onClick = ClearResetStudentIdAction(resetStudentIdState)) { Text("取消") } },
            )
        }
        reviewResultStudentIdState.value?.let { studentId ->
            val studentName = state.students.firstOrNull { it.studentId == studentId }?.studentName.orEmpty()
            val openReport: (String, ExportFileRecord?, String?, String?) -> Unit = { label, record, submissionId, attemptId ->
                if (record != null && submissionId != null) launchExportOpen(label, record, submissionId, attemptId.orEmpty())
            }
            Dialog(onDismissRequest = ClearReviewResultStudentIdAction(reviewResultStudentIdState)) {
                Surface(shape = RoundedCornerShape(24.dp), color = Color.White) {
                    EssayPreviewList(
                        loading = state.isLoadingReviewEssay,
                        detail = state.selectedReviewEssayDetail,
                        title = "$studentName 的批改结果",
                        onDismiss = ClearReviewResultStudentIdAction(reviewResultStudentIdState),
                        message = state.reviewEssayMessage,
                        state = state,
                        onOpenPdf = PdfExportAction(openReport, state.selectedReviewEssayDetail),
                        onOpenDocx = DocxExportAction(openReport, state.selectedReviewEssayDetail),
                    )()
                }
            }
        }
        if (batchExportDialogVisibleState.value) {
            Dialog(onDismissRequest = EssayTeacherHideBatchExportDialog(batchExportDialogVisibleState)) {
                Surface(shape = RoundedCornerShape(24.dp), color = Color.White) {
                    BatchExportFormatDialogContent(
                        onExportPdf = BatchExportPdfAction(launchBatchExportOpen, batchExportDialogVisibleState),
                        onExportDocx = BatchExportDocxAction(launchBatchExportOpen, batchExportDialogVisibleState),
                        onDismiss = EssayTeacherHideBatchExportDialog(batchExportDialogVisibleState),
                    )
                }
            }
        }

        // History dialog, export and update progress
        state.teacherStudentHistoryDialogStudentId?.let { studentId ->
            Dialog(
                onDismissRequest = DismissStudentHistoryAction(viewModel),
                properties = DialogProperties(usePlatformDefaultWidth = false),
            ) {
                Surface(modifier = Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(24.dp), color = Color.White) {
                    TeacherStudentHistoryDialogContent(
                        state = state,
                        submissions = state.teacherStudentHistoryDialogSubmissions,
                        title = "${state.teacherStudentHistoryDialogStudentName ?: studentId}的作文档案",
                        onDismiss = DismissStudentHistoryAction(viewModel),
                        onRefresh = OpenStudentHistoryAction(viewModel, studentId),
                        detailMap = state.teacherStudentHistoryDialogEssayDetails,
                        onSelectEssay = SelectHistoryEssayAction(viewModel),
                        onOpenPdf = HistoryPdfExportAction(launchExportOpen, state),
                        onOpenDocx = HistoryDocxExportAction(launchExportOpen, state),
                    ).Content()
                }
            }
        }
        if (state.isPreparingExport || state.isDownloadingAppUpdate) {
            Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
                Surface(shape = RoundedCornerShape(24.dp), color = Color.White) {
                    if (state.isPreparingExport) {
                        AppProgressDialogContent(
                            title = "正在准备 ${state.activeExportLabel.orEmpty()}",
                            message = "服务器生成文件后会自动下载并打开，请稍候。",
                            progress = null,
                        )
                    } else {
                        AppProgressDialogContent(
                            title = "正在下载更新",
                            message = state.appUpdateMessage,
                            progress = state.appUpdateDownloadProgress?.let { ProgressFraction(it) },
                        )
                    }
                }
            }
        } else if (state.exportOpenMessage.isNotBlank()) {
            AlertDialog(
                onDismissRequest = viewModel::clearExportOpenMessage,
                title = { Text("导出 ${state.activeExportLabel.orEmpty()}") },
                text = { Text(state.exportOpenMessage) },
                confirmButton = { TextButton(onClick = viewModel::clearExportOpenMessage) { Text("知道了") } },
            )
        }

        // Student settings dialog
        if (showStudentSettingsDialogState.value) {
            StudentSettingsDialog(state, viewModel, showStudentSettingsDialogState, launchAppUpdateInstall)
        }
        // Alipay blocks until the cashier returns, so it runs off the main thread; then the server
        // says whether the order was paid.
        state.pendingAlipayLaunch?.let { launch ->
            LaunchedEffect(launch) {
                withContext(Dispatchers.IO) { payWithAlipay(context as ComponentActivity, launch) }
                viewModel.finishAlipayPayment(launch.orderId)
            }
        }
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
 * Before the workspace: the runtime status, then the login landing when no one is signed in, or
 * the role entry with the signed-in account's role chosen.
 */
@Composable
internal fun LazyItemScope.EssayTeacherWorkspaceIntro(state: AppUiState, viewModel: MainViewModel) {
    Column {
        EssayTeacherRuntimeStatus(state, viewModel)
        if (state.currentAccountId == null) {
            EssayTeacherReplicaLandingItem(state, viewModel)
        } else {
            val selectedRole = remember(state.currentAccountId) { RoleLandingSectionSelectedRole().apply { value = state.appRole } }
            val selectedTeacherSubject = remember(state.currentAccountId) { mutableStateOf(state.teacherSubject) }
            RoleLandingSectionContent(
                onEnterTeacherWorkspace = viewModel::enterTeacherWorkspace,
                selectedTeacherSubject = selectedTeacherSubject,
                onEnterStudentWorkspace = viewModel::enterStudentWorkspace,
                selectedRole = selectedRole,
            ).invoke()
        }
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

/**
 * The student a review dialog is for: id, roster entry and review draft; null when the student
 * is not on the roster.
 */
private fun reviewStudentEntry(state: AppUiState, studentId: String): Triple<String, StudentSubmissionDraft, StudentReviewDraftState>? {
    val student = state.students.firstOrNull { it.studentId == studentId } ?: return null
    return Triple(studentId, student, state.studentReviewDrafts[studentId] ?: StudentReviewDraftState())
}
