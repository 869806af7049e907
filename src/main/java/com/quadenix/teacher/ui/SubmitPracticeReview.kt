/*
 * Submits a student's self-practice images for grading and records the outcome as a locally stored
 * practice attempt. A memory profile is either taken as given or fetched first, then sent with the
 * draft; the response updates membership and decides whether grading finished immediately or
 * continues in the background. Each outcome is written through authStore, and the UI state's
 * attempt list is re-read from the store rather than patched. If a background result is pending,
 * the function polls; otherwise it reloads student memory. On a non-cancellation error it asks the
 * server whether the attempt arrived before marking it failed.
 */
package com.quadenix.teacher.ui

import android.content.ContentResolver
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.StudentMemoryProfile
import com.quadenix.teacher.data.StudentPracticeImageReviewDraft
import com.quadenix.teacher.data.TeacherPreferences
import java.time.Instant
import kotlinx.coroutines.CancellationException

internal suspend fun MainViewModel.submitPracticeReview(
    memoryProfile: StudentMemoryProfile?,
    studentId: String,
    subject: String,
    attemptId: String,
    prompt: PracticePrompt,
    images: List<LocalImageSelection>,
    teacherPreferences: TeacherPreferences,
    resolver: ContentResolver,
    captured: LocalPracticeAttempt,
) {
    try {
        // If fetching memory throws, the result is null and submission still proceeds, just
        // without memory.
        val memory = memoryProfile
            ?: runCatching {
                repository.loadStudentMemory(
                    baseUrl = state.apiBase,
                    studentId = studentId,
                    subject = subject,
                    schoolStage = state.schoolStage.apiValue,
                    studentName = state.studentLoginName,
                ).profile
            }.getOrNull()
        // Blank student name, teacher id and class id are sent as null, and the class id prefers
        // the directory classroom over state.classId. Assignment context is attached only when the
        // prompt is the custom practice prompt.
        val response = repository.submitStudentPracticeImageReview(
            baseUrl = state.apiBase,
            draft = StudentPracticeImageReviewDraft(
                subject = subject,
                practiceAttemptId = attemptId,
                accountId = state.currentAccountId,
                studentId = studentId,
                studentName = state.studentLoginName.ifBlank { null },
                teacherId = state.teacherId.trim().ifBlank { null },
                classId = (state.studentDirectoryClassroomId ?: state.classId).trim().ifBlank { null },
                prompt = prompt,
                images = images,
                teacherPreferences = teacherPreferences,
                assignmentContext = state.customPracticeAssignmentContext.takeIf { prompt.id == CustomPracticePromptId },
                studentMemory = memory,
            ),
            contentResolver = resolver,
        )
        // A membership nested in the account takes precedence over the top-level one.
        applyStudentMembership(response.account?.membership ?: response.membership)
        // Either condition means grading is still pending: a null reviewResult with status
        // "generated" counts, and so does a status of "GRADING" that already has a result.
        val isBackgroundGrading = response.reviewResult == null ||
            response.status.equals("grading", ignoreCase = true)
        // A pending entry is stored with status "grading" and no response. A finished one keeps
        // the server status, or "generated" if that status is null.
        val accepted = captured
            .copy(
                updatedAt = Instant.now().toString(),
                status = if (isBackgroundGrading) "grading" else response.status ?: "generated",
                response = response.takeIf { !isBackgroundGrading },
            )
        authStore.addPracticeAttempt(accepted)
        // Re-reading from authStore makes the list reflect however addPracticeAttempt merged the
        // entry with the same id.
        state = state.copy(
            localPracticeAttempts = authStore.restorePracticeAttempts(studentId),
            selectedPracticeAttemptId = accepted.id,
            studentHistorySource = StudentHistorySource.SelfPractice,
            practiceDraft = StudentPracticeDraftState(
                message = if (isBackgroundGrading) {
                    "已提交后台自练批改，可在“历史作业 -> 自我提升”查看进度。"
                } else {
                    "自练批改已完成，已保存到“历史作业 -> 自我提升”。"
                },
                lastResponse = response.takeIf { !isBackgroundGrading },
            ),
            isSubmittingPracticeReview = false,
        )
        // Polling is what later replaces the pending entry; memory is reloaded only when grading
        // finished in this call.
        if (isBackgroundGrading) {
            pollStudentPracticeAttemptUntilDone(
                studentId,
                subject,
                attemptId,
            )
        } else {
            loadStudentMemory()
        }
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation is not recorded as a failed attempt.
        throw error
    } catch (error: Exception) {
        val message = friendlyApiError(error)
        // The server may have accepted the attempt before the connection dropped.
        val remoteAttempt = runCatching {
            // The lookup matches on the locally generated attempt id. Any error here is swallowed,
            // and the code falls through to the failed branch.
            repository.listStudentPracticeAttempts(
                baseUrl = state.apiBase,
                studentId = studentId,
                subject = subject,
                schoolStage = state.schoolStage.apiValue,
                studentName = state.studentLoginName.ifBlank { null },
            ).items.firstOrNull { it.id == attemptId }
        }.getOrNull()
        if (remoteAttempt != null) {
            authStore.addPracticeAttempt(remoteAttempt)
            // A terminal remote attempt needs no polling; a non-terminal one is treated like
            // background grading.
            val terminal = isTerminalPracticeAttempt(remoteAttempt)
            state = state.copy(
                localPracticeAttempts = authStore.restorePracticeAttempts(studentId),
                selectedPracticeAttemptId = attemptId,
                studentHistorySource = StudentHistorySource.SelfPractice,
                practiceDraft = StudentPracticeDraftState(
                    message = if (terminal) {
                        "网络中断后已从后台恢复自练结果。"
                    } else {
                        "网络中断后已确认后台自练批改中，可在历史作业刷新查看。"
                    },
                ),
                isSubmittingPracticeReview = false,
            )
            if (!terminal) {
                pollStudentPracticeAttemptUntilDone(studentId, subject, attemptId)
            }
        } else {
            // Stored only when the server shows no matching attempt, so a retry is not hidden by a
            // misleading grading entry.
            val failed = captured.copy(
                updatedAt = Instant.now().toString(),
                status = "failed",
                errorMessage = message,
            )
            authStore.addPracticeAttempt(failed)
            state = state.copy(
                localPracticeAttempts = authStore.restorePracticeAttempts(studentId),
                selectedPracticeAttemptId = attemptId,
                studentHistorySource = StudentHistorySource.SelfPractice,
                practiceDraft = StudentPracticeDraftState(
                    message = "自练批改未确认入队：$message。请刷新历史确认后再重试。",
                ),
                isSubmittingPracticeReview = false,
            )
        }
    }
}
