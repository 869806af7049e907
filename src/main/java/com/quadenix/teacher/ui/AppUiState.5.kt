package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.BatchCreateResponse
import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.ImageReviewResponse
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.StudentMemoryResponse
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackResponse
import com.quadenix.teacher.data.SubmissionRecord

// UI state holder for the teacher app: batch, essay, student history and practice-related state.
data class AppUiState(
    val lastBatchResponse: BatchCreateResponse? = null,
    val lastReviewResponse: ImageReviewResponse? = null,
    val batchList: List<BatchRecord> = emptyList(),
    val selectedBatch: BatchRecord? = null,
    val selectedBatchSubmissions: List<SubmissionRecord> = emptyList(),
    val selectedBatchJobs: List<JobRecord> = emptyList(),
    val selectedBatchEssayDetails: List<EssayDetail> = emptyList(),
    val selectedEssayId: String? = null,
    val selectedEssayDetail: EssayDetail? = null,
    val studentHistorySubmissions: List<SubmissionRecord>? = emptyList(),
    val selectedStudentHistoryId: String? = null,
    val selectedStudentEssayDetail: EssayDetail? = null,
    val studentHistorySource: StudentHistorySource? = null,
    val practiceSubject: TeacherSubject = TeacherSubject.GENERAL,
    val practicePrompts: List<PracticePrompt>? = null,
    val selectedPracticePromptId: String? = null,
    val selectedPracticeCategory: String? = null,
    val isLoadingPracticePrompts: Boolean = false,
    val practicePromptMessage: String? = null,
    val customPracticePromptText: String = "",
    val customPracticePromptImages: List<LocalImageSelection> = emptyList(),
    val customPracticeAssignmentContext: AssignmentContext? = null,
    val isBuildingCustomPracticePrompt: Boolean = false,
    val customPracticePromptMessage: String? = null,
    val practiceDraft: StudentPracticeDraftState = StudentPracticeDraftState(),
    val isSubmittingPracticeReview: Boolean = false,
    val localPracticeAttempts: List<LocalPracticeAttempt> = emptyList(),
    val selectedPracticeAttemptId: String? = null,
    val studentMemory: StudentMemoryResponse? = null,
    val isLoadingStudentMemory: Boolean = false,
    val studentMemoryMessage: String? = null,
    val isSubmittingPracticeFeedback: Boolean = false,
    val practiceFeedbackMessage: String? = null,
    val lastPracticeFeedbackResponse: StudentPracticeTaskFeedbackResponse? = null,
    val growthPracticeImages: Map<String, List<LocalImageSelection>>? = null,
)
