/*
 * Models everything the teacher and student screens show as one immutable value. Its constructor
 * defaults describe the state before any login, load or user input. Every property is a val, so
 * any change means building a new instance with the generated copy. Because this is a data class,
 * hashCode, toString, copy and componentN are generated from the constructor properties. The
 * generated equals is replaced by a hand-written one that compares property by property. The app
 * version name, version code and default API base are read from the build-generated BuildConfig.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.BuildConfig
import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.PaymentProduct
import com.quadenix.teacher.data.RosterOcrConfig
import com.quadenix.teacher.data.RosterOcrRow
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.TeacherMembership
import com.quadenix.teacher.data.TeacherStudentHistorySummary

/**
 * The defaults hold only at construction. fontScale and layoutDensityScale start at the STANDARD
 * preferences' scales, but they are stored apart from fontSizePreference and
 * layoutDensityPreference, and nothing here keeps each pair aligned. A copy that changes only the
 * preference leaves the old scale in place. students starts with four sample drafts, student-1 to
 * student-4. selectedStudentIndex 0 points at the first of them, and studentLookupId starts as
 * that draft's id. fullScore is kept as text, not as a number. Lists and maps start empty, and
 * every nullable property starts as null.
 */
data class AppUiState(
    val appRole: AppRole? = null,
    val hasEnteredWorkspace: Boolean = false,
    val fontSizePreference: FontSizePreference = FontSizePreference.STANDARD,
    val layoutDensityPreference: LayoutDensityPreference = LayoutDensityPreference.STANDARD,
    val fontScale: Float = FontSizePreference.STANDARD.fontScale,
    val layoutDensityScale: Float = LayoutDensityPreference.STANDARD.densityScale,
    val apiBase: String = BuildConfig.API_BASE_DEFAULT,
    val runtimeLabel: String = "休息中",
    val runtimeLevel: RuntimeLevel = RuntimeLevel.MOCK_OFFLINE,
    val runtimeModel: String = "未设置",
    val runtimeNote: String = "呼叫老师中",
    val isApiReady: Boolean = false,
    val isLoadingRuntime: Boolean = false,
    val currentAppVersionName: String = BuildConfig.VERSION_NAME,
    val currentAppVersionCode: Int = BuildConfig.VERSION_CODE,
    val isCheckingAppUpdate: Boolean = false,
    val isDownloadingAppUpdate: Boolean = false,
    val appUpdateDownloadProgress: Int? = null,
    val appUpdateInfo: AppUpdateResponse? = null,
    val appUpdateMessage: String = "",
    val isSubmittingBatch: Boolean = false,
    val isSubmittingReview: Boolean = false,
    val isLoadingHistory: Boolean = false,
    val teacherId: String = "teacher-001",
    val classId: String = "class-a",
    val className: String = "高一一班",
    val language: String = "zh-CN",
    val assignmentTitle: String = "",
    val assignmentPromptText: String = "",
    val assignmentPromptRequiresRefresh: Boolean = false,
    val notes: String = "",
    val teacherSubject: TeacherSubject = TeacherSubject.UNCERTAIN,
    val promptImages: List<LocalImageSelection> = emptyList(),
    val promptImageMessage: String = "",
    val schoolStage: SchoolStage = SchoolStage.UNCERTAIN,
    val gradeLevel: String = "",
    val reviewTone: ReviewTone = ReviewTone.ENCOURAGE,
    val fullScore: String = "100",
    val assignmentContext: AssignmentContext = AssignmentContext(),
    val reviewSettingsLocked: Boolean = false,
    val isBuildingAssignmentContext: Boolean = false,
    val reviewSettingsMessage: String = "",
    val teacherTab: TeacherTab = TeacherTab.STUDENTS,
    val studentTab: StudentTab = StudentTab.HISTORY,
    val currentAccountId: String = "",
    val authMessage: String = "账号、邮箱和手机号均可登录",
    val teacherAuthPage: TeacherAuthPage = TeacherAuthPage.WELCOME,
    val studentAuthMode: AuthMode? = null,
    val teacherLoginName: String = "",
    val teacherLoginIdentifier: String = "",
    val teacherLoginPassword: String = "",
    val teacherLoginEmail: String = "",
    val teacherLoginPhone: String = "",
    val teacherInviteCode: String = "INVITE-CODE-PLACEHOLDER",
    val teacherMembership: TeacherMembership? = null,
    val studentLoginName: String = "",
    val studentLoginPassword: String = "",
    val studentLoginEmail: String = "",
    val studentLoginPhone: String = "",
    val authSmsCode: String = "",
    val isSendingAuthSms: Boolean = false,
    val authSmsCooldownSeconds: Int = 0,
    val passwordChangeCurrentPassword: String = "",
    val passwordChangeNewPassword: String = "",
    val passwordChangeSmsCode: String = "",
    val passwordChangeMessage: String = "",
    val isChangingPassword: Boolean = false,
    val studentAvatarUri: String = "",
    val membershipInfo: String = "",
    val studentMembership: AuthMembership? = null,
    val studentRedeemCode: String = "",
    val studentMembershipMessage: String = "",
    val isRedeemingMembershipCode: Boolean = false,
    val studentPaymentProducts: List<PaymentProduct> = emptyList(),
    val selectedPaymentProductId: String = "",
    val currentPaymentOrder: PaymentOrder? = null,
    val pendingAlipayLaunch: AlipayPaymentLaunch? = null,
    val studentPaymentMessage: String = "",
    val isLoadingPaymentProducts: Boolean = false,
    val isCreatingPaymentOrder: Boolean = false,
    val isSyncingPaymentOrder: Boolean = false,
    val studentSettingsMessage: String = "",
    val isUpdatingStudentProfile: Boolean = false,
    val isChangingStudentPhone: Boolean = false,
    val promptTuningNotes: String = "",
    val students: List<StudentSubmissionDraft> = listOf(
        StudentSubmissionDraft(id = "student-1", studentName = "示例学生A"),
        StudentSubmissionDraft(id = "student-2", studentName = "示例学生B"),
        StudentSubmissionDraft(id = "student-3", studentName = "示例学生C"),
        StudentSubmissionDraft(id = "student-4", studentName = "示例学生D"),
    ),
    val selectedStudentIndex: Int = 0,
    val studentReviewDrafts: Map<String, StudentReviewDraftState> = emptyMap(),
    val selectedImages: List<LocalImageSelection> = emptyList(),
    val isLoadingClassrooms: Boolean = false,
    val isSavingClassroom: Boolean = false,
    val classroomMessage: String = "",
    val isClassroomRosterDirty: Boolean = false,
    val pendingClassroomSwitchId: String = "",
    val showUnsavedRosterDialog: Boolean = false,
    val showArchivedStudents: Boolean = false,
    val classroomList: List<ClassroomRecord> = emptyList(),
    val selectedClassroomId: String = "",
    val isRunningRosterOcr: Boolean = false,
    val isRosterOcrPreviewVisible: Boolean = false,
    val rosterOcrMessage: String = "",
    val rosterOcrPreviewRows: List<RosterOcrRow> = emptyList(),
    val savedClassroomRosterSnapshot: List<StudentSubmissionDraft> = emptyList(),
    val rosterOcrConfig: RosterOcrConfig = RosterOcrConfig(),
    val isLoadingClassroomScoreSummary: Boolean = false,
    val classroomScoreSummary: ClassroomScoreSummary? = null,
    val classroomScoreSummaryMessage: String = "",
    val isLoadingScheduleScoreSummary: Boolean = false,
    val scheduleScoreSummary: ScheduleScoreSummary? = null,
    val scheduleScoreSummaries: List<ScheduleScoreSummary> = emptyList(),
    val scheduleScoreSummaryMessage: String = "",
    val isLoadingTeacherStudentHistory: Boolean = false,
    val teacherStudentHistoryMessage: String = "",
    val teacherStudentHistory: List<TeacherStudentHistorySummary> = emptyList(),
    val selectedTeacherStudentId: String = "",
    val studentLookupId: String = "student-1",
) {
  // Identity short-circuits first. Then the is-check smart-casts other, and the && chain stops at
  // the first property that differs. The Float scales use compareTo == 0 rather than IEEE ==. So
  // two states whose fontScale is NaN compare equal, while 0.0f and -0.0f compare unequal. Lists
  // and maps compare element by element in order, and a nullable field equals the other only when
  // both are null or both values are equal. hashCode is still generated from the constructor
  // properties. This chain must therefore compare at least all of them, or two equal states could
  // hash differently. A new constructor property needs its own clause here.
  override fun equals(other: Any?): Boolean = this === other ||
    (other is AppUiState &&
    appRole == other.appRole &&
    hasEnteredWorkspace == other.hasEnteredWorkspace &&
    fontSizePreference == other.fontSizePreference &&
    layoutDensityPreference == other.layoutDensityPreference &&
    fontScale.compareTo(other.fontScale) == 0 &&
    layoutDensityScale.compareTo(other.layoutDensityScale) == 0 &&
    apiBase == other.apiBase &&
    runtimeLabel == other.runtimeLabel &&
    runtimeLevel == other.runtimeLevel &&
    runtimeModel == other.runtimeModel &&
    runtimeNote == other.runtimeNote &&
    isApiReady == other.isApiReady &&
    isLoadingRuntime == other.isLoadingRuntime &&
    currentAppVersionName == other.currentAppVersionName &&
    currentAppVersionCode == other.currentAppVersionCode &&
    isCheckingAppUpdate == other.isCheckingAppUpdate &&
    isDownloadingAppUpdate == other.isDownloadingAppUpdate &&
    appUpdateDownloadProgress == other.appUpdateDownloadProgress &&
    appUpdateInfo == other.appUpdateInfo &&
    appUpdateMessage == other.appUpdateMessage &&
    isSubmittingBatch == other.isSubmittingBatch &&
    isSubmittingReview == other.isSubmittingReview &&
    isLoadingHistory == other.isLoadingHistory &&
    teacherId == other.teacherId &&
    classId == other.classId &&
    className == other.className &&
    language == other.language &&
    assignmentTitle == other.assignmentTitle &&
    assignmentPromptText == other.assignmentPromptText &&
    assignmentPromptRequiresRefresh == other.assignmentPromptRequiresRefresh &&
    notes == other.notes &&
    teacherSubject == other.teacherSubject &&
    promptImages == other.promptImages &&
    promptImageMessage == other.promptImageMessage &&
    schoolStage == other.schoolStage &&
    gradeLevel == other.gradeLevel &&
    reviewTone == other.reviewTone &&
    fullScore == other.fullScore &&
    assignmentContext == other.assignmentContext &&
    reviewSettingsLocked == other.reviewSettingsLocked &&
    isBuildingAssignmentContext == other.isBuildingAssignmentContext &&
    reviewSettingsMessage == other.reviewSettingsMessage &&
    teacherTab == other.teacherTab &&
    studentTab == other.studentTab &&
    currentAccountId == other.currentAccountId &&
    authMessage == other.authMessage &&
    teacherAuthPage == other.teacherAuthPage &&
    studentAuthMode == other.studentAuthMode &&
    teacherLoginName == other.teacherLoginName &&
    teacherLoginIdentifier == other.teacherLoginIdentifier &&
    teacherLoginPassword == other.teacherLoginPassword &&
    teacherLoginEmail == other.teacherLoginEmail &&
    teacherLoginPhone == other.teacherLoginPhone &&
    teacherInviteCode == other.teacherInviteCode &&
    teacherMembership == other.teacherMembership &&
    studentLoginName == other.studentLoginName &&
    studentLoginPassword == other.studentLoginPassword &&
    studentLoginEmail == other.studentLoginEmail &&
    studentLoginPhone == other.studentLoginPhone &&
    authSmsCode == other.authSmsCode &&
    isSendingAuthSms == other.isSendingAuthSms &&
    authSmsCooldownSeconds == other.authSmsCooldownSeconds &&
    passwordChangeCurrentPassword == other.passwordChangeCurrentPassword &&
    passwordChangeNewPassword == other.passwordChangeNewPassword &&
    passwordChangeSmsCode == other.passwordChangeSmsCode &&
    passwordChangeMessage == other.passwordChangeMessage &&
    isChangingPassword == other.isChangingPassword &&
    studentAvatarUri == other.studentAvatarUri &&
    membershipInfo == other.membershipInfo &&
    studentMembership == other.studentMembership &&
    studentRedeemCode == other.studentRedeemCode &&
    studentMembershipMessage == other.studentMembershipMessage &&
    isRedeemingMembershipCode == other.isRedeemingMembershipCode &&
    studentPaymentProducts == other.studentPaymentProducts &&
    selectedPaymentProductId == other.selectedPaymentProductId &&
    currentPaymentOrder == other.currentPaymentOrder &&
    pendingAlipayLaunch == other.pendingAlipayLaunch &&
    studentPaymentMessage == other.studentPaymentMessage &&
    isLoadingPaymentProducts == other.isLoadingPaymentProducts &&
    isCreatingPaymentOrder == other.isCreatingPaymentOrder &&
    isSyncingPaymentOrder == other.isSyncingPaymentOrder &&
    studentSettingsMessage == other.studentSettingsMessage &&
    isUpdatingStudentProfile == other.isUpdatingStudentProfile &&
    isChangingStudentPhone == other.isChangingStudentPhone &&
    promptTuningNotes == other.promptTuningNotes &&
    students == other.students &&
    selectedStudentIndex == other.selectedStudentIndex &&
    studentReviewDrafts == other.studentReviewDrafts &&
    selectedImages == other.selectedImages &&
    isLoadingClassrooms == other.isLoadingClassrooms &&
    isSavingClassroom == other.isSavingClassroom &&
    classroomMessage == other.classroomMessage &&
    isClassroomRosterDirty == other.isClassroomRosterDirty &&
    pendingClassroomSwitchId == other.pendingClassroomSwitchId &&
    showUnsavedRosterDialog == other.showUnsavedRosterDialog &&
    showArchivedStudents == other.showArchivedStudents &&
    classroomList == other.classroomList &&
    selectedClassroomId == other.selectedClassroomId &&
    isRunningRosterOcr == other.isRunningRosterOcr &&
    isRosterOcrPreviewVisible == other.isRosterOcrPreviewVisible &&
    rosterOcrMessage == other.rosterOcrMessage &&
    rosterOcrPreviewRows == other.rosterOcrPreviewRows &&
    savedClassroomRosterSnapshot == other.savedClassroomRosterSnapshot &&
    rosterOcrConfig == other.rosterOcrConfig &&
    isLoadingClassroomScoreSummary == other.isLoadingClassroomScoreSummary &&
    classroomScoreSummary == other.classroomScoreSummary &&
    classroomScoreSummaryMessage == other.classroomScoreSummaryMessage &&
    isLoadingScheduleScoreSummary == other.isLoadingScheduleScoreSummary &&
    scheduleScoreSummary == other.scheduleScoreSummary &&
    scheduleScoreSummaries == other.scheduleScoreSummaries &&
    scheduleScoreSummaryMessage == other.scheduleScoreSummaryMessage &&
    isLoadingTeacherStudentHistory == other.isLoadingTeacherStudentHistory &&
    teacherStudentHistoryMessage == other.teacherStudentHistoryMessage &&
    teacherStudentHistory == other.teacherStudentHistory &&
    selectedTeacherStudentId == other.selectedTeacherStudentId &&
    isLoadingTeacherStudentHistoryDialog == other.isLoadingTeacherStudentHistoryDialog &&
    teacherStudentHistoryDialogStudentId == other.teacherStudentHistoryDialogStudentId &&
    teacherStudentHistoryDialogStudentName == other.teacherStudentHistoryDialogStudentName &&
    teacherStudentHistoryDialogMessage == other.teacherStudentHistoryDialogMessage &&
    teacherStudentHistoryDialogSubmissions == other.teacherStudentHistoryDialogSubmissions &&
    teacherStudentHistoryDialogSelectedSubmissionId == other.teacherStudentHistoryDialogSelectedSubmissionId &&
    teacherStudentHistoryDialogEssayDetail == other.teacherStudentHistoryDialogEssayDetail &&
    teacherStudentHistoryDialogEssayDetails == other.teacherStudentHistoryDialogEssayDetails &&
    studentLookupId == other.studentLookupId &&
    isLoadingStudentDirectory == other.isLoadingStudentDirectory &&
    studentDirectoryClassroomId == other.studentDirectoryClassroomId &&
    studentDirectoryClassroomName == other.studentDirectoryClassroomName &&
    studentDirectoryStudents == other.studentDirectoryStudents &&
    studentDirectoryMessage == other.studentDirectoryMessage &&
    imageInputMessage == other.imageInputMessage &&
    reviewQueueMessage == other.reviewQueueMessage &&
    reviewScheduleMessage == other.reviewScheduleMessage &&
    editingDraftBatchId == other.editingDraftBatchId &&
    openedReviewBatchId == other.openedReviewBatchId &&
    isLoadingReviewSchedule == other.isLoadingReviewSchedule &&
    selectedReviewEssayId == other.selectedReviewEssayId &&
    selectedReviewEssayDetail == other.selectedReviewEssayDetail &&
    isLoadingReviewEssay == other.isLoadingReviewEssay &&
    reviewEssayMessage == other.reviewEssayMessage &&
    batchResultText == other.batchResultText &&
    reviewResultText == other.reviewResultText &&
    isPreparingExport == other.isPreparingExport &&
    activeExportLabel == other.activeExportLabel &&
    exportOpenMessage == other.exportOpenMessage &&
    historyMessage == other.historyMessage &&
    isLoadingStudentHistory == other.isLoadingStudentHistory &&
    studentHistoryMessage == other.studentHistoryMessage &&
    lastBatchResponse == other.lastBatchResponse &&
    lastReviewResponse == other.lastReviewResponse &&
    batchList == other.batchList &&
    selectedBatch == other.selectedBatch &&
    selectedBatchSubmissions == other.selectedBatchSubmissions &&
    selectedBatchJobs == other.selectedBatchJobs &&
    selectedBatchEssayDetails == other.selectedBatchEssayDetails &&
    selectedEssayId == other.selectedEssayId &&
    selectedEssayDetail == other.selectedEssayDetail &&
    studentHistorySubmissions == other.studentHistorySubmissions &&
    selectedStudentHistoryId == other.selectedStudentHistoryId &&
    selectedStudentEssayDetail == other.selectedStudentEssayDetail &&
    studentHistorySource == other.studentHistorySource &&
    practiceSubject == other.practiceSubject &&
    practicePrompts == other.practicePrompts &&
    selectedPracticePromptId == other.selectedPracticePromptId &&
    selectedPracticeCategory == other.selectedPracticeCategory &&
    isLoadingPracticePrompts == other.isLoadingPracticePrompts &&
    practicePromptMessage == other.practicePromptMessage &&
    customPracticePromptText == other.customPracticePromptText &&
    customPracticePromptImages == other.customPracticePromptImages &&
    customPracticeAssignmentContext == other.customPracticeAssignmentContext &&
    isBuildingCustomPracticePrompt == other.isBuildingCustomPracticePrompt &&
    customPracticePromptMessage == other.customPracticePromptMessage &&
    practiceDraft == other.practiceDraft &&
    isSubmittingPracticeReview == other.isSubmittingPracticeReview &&
    localPracticeAttempts == other.localPracticeAttempts &&
    selectedPracticeAttemptId == other.selectedPracticeAttemptId &&
    studentMemory == other.studentMemory &&
    isLoadingStudentMemory == other.isLoadingStudentMemory &&
    studentMemoryMessage == other.studentMemoryMessage &&
    isSubmittingPracticeFeedback == other.isSubmittingPracticeFeedback &&
    practiceFeedbackMessage == other.practiceFeedbackMessage &&
    lastPracticeFeedbackResponse == other.lastPracticeFeedbackResponse &&
    growthPracticeImages == other.growthPracticeImages)

}
