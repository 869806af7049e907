/*
 * Holds one immutable snapshot of everything the screens render: role and workspace entry, runtime
 * readiness, app-update checking and download, batch submission and review, the roster OCR
 * preview, classroom and schedule score summaries, per-student history, the student directory, and
 * practice prompts, drafts, attempts and feedback. Every property is a val with a default, so a
 * bare AppUiState() is the starting state and each change produces a new instance, typically
 * through the generated copy. Most areas follow one pattern: a Boolean loading or submitting flag,
 * a message string shown to the user, and the lists or nullable details that the load fills in.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.BatchCreateResponse
import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.ImageReviewResponse
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.PaymentProduct
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.RosterOcrConfig
import com.quadenix.teacher.data.RosterOcrRow
import com.quadenix.teacher.data.StudentMemoryResponse
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackResponse
import com.quadenix.teacher.data.StudentProfile
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.data.TeacherMembership
import com.quadenix.teacher.data.TeacherStudentHistorySummary

/**
 * Defaults describe a cold start: isLoadingRuntime begins true while every other isLoading,
 * isSubmitting, isChecking, isBuilding, isPreparing and isDownloading flag begins false, and
 * isApiReady stays false. appUpdateInfo is seeded with the same APP_VERSION_NAME and
 * APP_VERSION_CODE as the current-version fields, which agrees with the default message saying the
 * app is up to date. appUpdateDownloadProgress defaults to null rather than 0, so no download can
 * be told apart from one at zero percent. Default expressions run per construction, so
 * initialStudentDrafts() runs again for each instance built without savedClassroomRosterSnapshot,
 * while copy keeps the existing list.
 */
data class AppUiState(
    val appRole: AppRole = defaultAppRole,
    val hasEnteredWorkspace: Boolean = false,
    val runtimeModel: String = fallbackRuntimeModel,
    val runtimeNote: String = "",
    val isApiReady: Boolean = false,
    val isLoadingRuntime: Boolean = true,
    val currentAppVersionName: String = APP_VERSION_NAME,
    val currentAppVersionCode: Int = APP_VERSION_CODE,
    val isCheckingAppUpdate: Boolean = false,
    val isDownloadingAppUpdate: Boolean = false,
    val appUpdateDownloadProgress: Int? = null,
    val appUpdateInfo: AppUpdateResponse = AppUpdateResponse(
        currentVersionName = APP_VERSION_NAME,
        currentVersionCode = APP_VERSION_CODE,
    ),
    val appUpdateMessage: String = "当前为最新版本。",
    val isSubmittingBatch: Boolean = false,
    val isSubmittingReview: Boolean = false,
    val isLoadingHistory: Boolean = false,
    val teacherId: String = fallbackTeacherId,
    val classId: String = fallbackClassId,
    val isRosterOcrPreviewVisible: Boolean = false,
    val rosterOcrMessage: String = "",
    val rosterOcrPreviewRows: List<RosterOcrRow> = emptyList(),
    val savedClassroomRosterSnapshot: List<StudentSubmissionDraft> = initialStudentDrafts(),
    val rosterOcrConfig: RosterOcrConfig = RosterOcrConfig(),
    val isLoadingClassroomScoreSummary: Boolean = false,
    val classroomScoreSummary: ClassroomScoreSummary = ClassroomScoreSummary(),
    val classroomScoreSummaryMessage: String = "默认展示最近 300 天内的班级评分。",
    val isLoadingScheduleScoreSummary: Boolean = false,
    val scheduleScoreSummary: ScheduleScoreSummary = ScheduleScoreSummary(),
    val scheduleScoreSummaries: List<ScheduleScoreSummary> = emptyList(),
    val scheduleScoreSummaryMessage: String = "",
    val isLoadingTeacherStudentHistory: Boolean = false,
    val teacherStudentHistoryMessage: String = "",
    val teacherStudentHistory: List<TeacherStudentHistorySummary> = emptyList(),
    val selectedTeacherStudentId: String? = null,
    val isLoadingTeacherStudentHistoryDialog: Boolean = false,
    val teacherStudentHistoryDialogStudentId: String? = null,
    val teacherStudentHistoryDialogStudentName: String = "",
    val teacherStudentHistoryDialogMessage: String = "",
    val teacherStudentHistoryDialogSubmissions: List<SubmissionRecord> = emptyList(),
    val teacherStudentHistoryDialogSelectedSubmissionId: String? = null,
    val teacherStudentHistoryDialogEssayDetail: EssayDetail? = null,
    val teacherStudentHistoryDialogEssayDetails: Map<String, EssayDetail> = emptyMap(),
    val studentLookupId: String = "",
    val isLoadingStudentDirectory: Boolean = false,
    val studentDirectoryClassroomId: String? = null,
    val studentDirectoryClassroomName: String = "",
    val studentDirectoryStudents: List<StudentProfile> = emptyList(),
    val studentDirectoryMessage: String = "",
    val imageInputMessage: String = "",
    val reviewQueueMessage: String = "待审核回收站会保存 7 天，可恢复后继续修改或重新投递。",
    val reviewScheduleMessage: String = "回收站批次最多保留 7 天，清空 7 天以前可一次性删除。",
    val editingDraftBatchId: String? = null,
    val openedReviewBatchId: String? = null,
    val isLoadingReviewSchedule: Boolean = false,
    val selectedReviewEssayId: String? = null,
    val selectedReviewEssayDetail: EssayDetail? = null,
    val isLoadingReviewEssay: Boolean = false,
    val reviewEssayMessage: String = "教师评分后，和学生端同源的作文批改预览会显示在这里。",
    val batchResultText: String = "",
    val reviewResultText: String = "",
    val isPreparingExport: Boolean = false,
    val activeExportLabel: String = "",
    val exportOpenMessage: String = "",
    val historyMessage: String = "",
    val isLoadingStudentHistory: Boolean = false,
    val studentHistoryMessage: String = "",
    val lastBatchResponse: BatchCreateResponse? = null,
    val lastReviewResponse: ImageReviewResponse? = null,
    val batchList: List<BatchRecord> = emptyList(),
    val selectedBatch: BatchRecord? = null,
    val selectedBatchSubmissions: List<SubmissionRecord> = emptyList(),
    val selectedBatchJobs: List<JobRecord> = emptyList(),
    val selectedBatchEssayDetails: List<EssayDetail> = emptyList(),
    val selectedEssayId: String? = null,
    val selectedEssayDetail: EssayDetail? = null,
    val studentHistorySubmissions: List<SubmissionRecord> = emptyList(),
    val selectedStudentHistoryId: String? = null,
    val selectedStudentEssayDetail: EssayDetail? = null,
    val studentHistorySource: StudentHistorySource = StudentHistorySource.Cloud,
    val practiceSubject: TeacherSubject = TeacherSubject.Chinese,
    val practicePrompts: List<PracticePrompt> = emptyList(),
    val selectedPracticePromptId: String? = null,
    val selectedPracticeCategory: String = "全部",
    val isLoadingPracticePrompts: Boolean = false,
    val practicePromptMessage: String = "按学科加载练习题，或添加自定义题目。",
    val customPracticePromptText: String = "",
    val customPracticePromptImages: List<LocalImageSelection> = emptyList(),
    val customPracticeAssignmentContext: AssignmentContext? = null,
    val isBuildingCustomPracticePrompt: Boolean = false,
    val customPracticePromptMessage: String = "",
    val practiceDraft: StudentPracticeDraftState = StudentPracticeDraftState(),
    val isSubmittingPracticeReview: Boolean = false,
    val localPracticeAttempts: List<LocalPracticeAttempt> = emptyList(),
    val selectedPracticeAttemptId: String? = null,
    val studentMemory: StudentMemoryResponse? = null,
    val isLoadingStudentMemory: Boolean = false,
    val studentMemoryMessage: String = "",
    val isSubmittingPracticeFeedback: Boolean = false,
    val practiceFeedbackMessage: String = "",
    val lastPracticeFeedbackResponse: StudentPracticeTaskFeedbackResponse? = null,
    val growthPracticeImages: Map<String, List<LocalImageSelection>> = emptyMap(),
)


/**
 * Starting role for a fresh state is Student, so any AppUiState built without naming appRole is a
 * student state. Being private, it is reachable only from this file, and other code meets it only
 * through that default.
 */
private val defaultAppRole: AppRole = AppRole.Student

/**
 * Default teacher identity used for teacherId; as a private const it is a compile-time string
 * visible only in this file, so other code sees it only through a default-constructed state.
 */
private const val fallbackTeacherId = "teacher-001"

/**
 * Default class identity for classId, likewise private to this file; a state made with copy
 * without naming classId keeps whatever classId it already had, not this value.
 */
private const val fallbackClassId = "class-g10-1"
