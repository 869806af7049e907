package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.ui.AppRole
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentHistorySource
import com.quadenix.teacher.ui.StudentTab
import com.quadenix.teacher.ui.TeacherTab

/**
 * Every field is handed on unchanged to one or more tab composables. The context goes to several
 * tabs. The practice gallery launcher, practice camera permission launcher and pending replace
 * flag go to both the AiReview and Practice tabs. launchExportOpen goes to both export items.
 */
internal class EssayTeacherLazyColumnContent(
    val state: AppUiState,
    val viewModel: MainViewModel,
    val rosterFileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    val requestRosterCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val rosterGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    val promptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    val requestPromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val context: Context,
    val imageManagerStudentIdState: MutableState<String?>,
    val reviewSuggestionStudentIdState: MutableState<String?>,
    val reviewSubmitStudentIdState: MutableState<String?>,
    val resetStudentIdState: MutableState<String?>,
    val batchExportDialogVisibleState: MutableState<Boolean>,
    val reviewResultStudentIdState: MutableState<String?>,
    val deleteClassroomConfirmVisibleState: MutableState<Boolean>,
    val launchAppUpdateInstall: () -> Unit,
    val launchExportOpen: (label: String, record: ExportFileRecord?, submissionId: String?, practiceAttemptId: String?) -> Unit,
    val customPracticePromptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    val requestCustomPracticePromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val practiceGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    val pendingPracticeImageReplaceState: MutableState<Boolean>,
    val requestPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val showStudentSettingsDialogState: MutableState<Boolean>,
    val growthPracticeGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    val pendingGrowthPracticeFocusState: MutableState<String?>,
    val pendingGrowthPracticeImageReplaceState: MutableState<Boolean>,
    val requestGrowthPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val studentAvatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : (LazyListScope) -> Unit {
    // Adds items to the given scope from the state captured at construction. Because state is a
    // val, showing a newer AppUiState needs a new instance.
    override fun invoke(content: LazyListScope): Unit {
            with(content) {
                // Before the workspace is entered, only the intro is added. The runtime status and
                // all tabs are skipped, even while loading.
                if (!state.hasEnteredWorkspace) {
                    item { EssayTeacherWorkspaceIntro(state, viewModel) }
                    return@with
                }
                // The status item does not end the build, so it appears above the tab content. For
                // example, with isApiReady false and the teacher on Classroom, the list holds the
                // status item and then the Classroom item.
                if (state.isLoadingRuntime || !state.isApiReady) {
                    item { EssayTeacherRuntimeStatus(state, viewModel) }
                }
                // Only AppRole.Teacher takes this branch. Every other role falls through to the
                // student tabs below.
                if (state.appRole == AppRole.Teacher) {
                    when (state.teacherTab) {
                        // The Classroom tab gets the roster launchers for picking a file,
                        // requesting camera permission and picking gallery images.
                        TeacherTab.Classroom -> item {
                            EssayTeacherClassroomTab(
                                state = state,
                                viewModel = viewModel,
                                rosterFileLauncher = rosterFileLauncher,
                                requestRosterCameraPermissionLauncher = requestRosterCameraPermissionLauncher,
                                rosterGalleryLauncher = rosterGalleryLauncher
                            )
                        }

                        TeacherTab.Settings -> item {
                            EssayTeacherSettingsTab(
                                state = state,
                                viewModel = viewModel,
                                promptGalleryLauncher = promptGalleryLauncher,
                                requestPromptCameraPermissionLauncher = requestPromptCameraPermissionLauncher,
                                context = context
                            )
                        }

                        // The Review tab gets the caller's student-id and dialog-visibility
                        // holders as MutableState objects, not as plain values, so the caller and
                        // the tab share the same holders.
                        TeacherTab.Review -> item {
                            EssayTeacherReviewTab(
                                state = state,
                                viewModel = viewModel,
                                imageManagerStudentIdState = imageManagerStudentIdState,
                                reviewSuggestionStudentIdState = reviewSuggestionStudentIdState,
                                reviewSubmitStudentIdState = reviewSubmitStudentIdState,
                                resetStudentIdState = resetStudentIdState,
                                batchExportDialogVisibleState = batchExportDialogVisibleState,
                                reviewResultStudentIdState = reviewResultStudentIdState,
                                context = context
                            )
                        }

                        // The teacher History tab needs only the state and the view model.
                        TeacherTab.History -> item { EssayTeacherTeacherHistoryTab(state, viewModel) }
                        TeacherTab.Profile -> item {
                            EssayTeacherProfileTab(
                                state = state,
                                viewModel = viewModel,
                                deleteClassroomConfirmVisibleState = deleteClassroomConfirmVisibleState,
                                launchAppUpdateInstall = launchAppUpdateInstall
                            )
                        }

                        else -> {}
                    }
                    // This return keeps a teacher from also getting a student tab appended below
                    // the teacher content.
                    return@with
                }

                // Student tabs that have no branch fall to else and add nothing, apart from any
                // status item above.
                when (state.studentTab) {
                    // The AiReview tab gets the custom prompt picker, plus the same practice
                    // launchers and pending replace flag that the Practice tab uses.
                    StudentTab.AiReview -> item {
                        EssayTeacherAiReviewTab(
                            state = state,
                            viewModel = viewModel,
                            customPracticePromptGalleryLauncher = customPracticePromptGalleryLauncher,
                            requestCustomPracticePromptCameraPermissionLauncher = requestCustomPracticePromptCameraPermissionLauncher,
                            context = context,
                            practiceGalleryLauncher = practiceGalleryLauncher,
                            pendingPracticeImageReplaceState = pendingPracticeImageReplaceState,
                            requestPracticeCameraPermissionLauncher = requestPracticeCameraPermissionLauncher
                        )
                    }
                    StudentTab.Practice -> item {
                        EssayTeacherPracticeTab(
                            state = state,
                            viewModel = viewModel,
                            practiceGalleryLauncher = practiceGalleryLauncher,
                            pendingPracticeImageReplaceState = pendingPracticeImageReplaceState,
                            requestPracticeCameraPermissionLauncher = requestPracticeCameraPermissionLauncher,
                            context = context
                        )
                    }
                    // The Growth tab gets the settings dialog flag, so it can open that dialog,
                    // along with its own gallery, camera permission and avatar launchers.
                    StudentTab.Growth -> item {
                        EssayTeacherGrowthTab(
                            state = state,
                            viewModel = viewModel,
                            showStudentSettingsDialogState = showStudentSettingsDialogState,
                            context = context,
                            growthPracticeGalleryLauncher = growthPracticeGalleryLauncher,
                            pendingGrowthPracticeFocusState = pendingGrowthPracticeFocusState,
                            pendingGrowthPracticeImageReplaceState = pendingGrowthPracticeImageReplaceState,
                            requestGrowthPracticeCameraPermissionLauncher = requestGrowthPracticeCameraPermissionLauncher,
                            studentAvatarLauncher = studentAvatarLauncher
                        )
                    }
                    // This tab can add up to two items: the history list, then an export item for
                    // the current selection.
                    StudentTab.History -> {
                        item { EssayTeacherStudentHistoryTab(state, viewModel) }
                        // For Classwork, export appears only once an essay detail is selected. If
                        // selectedStudentEssayDetail is null, the history list is the only item.
                        if (state.studentHistorySource == StudentHistorySource.Classwork) {
                            if (state.selectedStudentEssayDetail != null) {
                                item {
                                    EssayTeacherClassworkExport(
                                        state = state,
                                        launchExportOpen = launchExportOpen
                                    )
                                }
                            }
                        } else {
                            // Every source other than Classwork is handled here. An export item is
                            // added only when a practice attempt id is selected.
                            if (state.selectedPracticeAttemptId != null) {
                                item {
                                    EssayTeacherPracticeExport(
                                        state = state,
                                        launchExportOpen = launchExportOpen
                                    )
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }

}
