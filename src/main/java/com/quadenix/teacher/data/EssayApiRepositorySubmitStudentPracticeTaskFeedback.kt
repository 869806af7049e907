/*
 * Asks the server for feedback on one answer to a practice task. The draft's text answer and any
 * photos are packed into a StudentPracticeTaskFeedbackRequest, sent as JSON to the task feedback
 * path, and the reply is decoded as a StudentPracticeTaskFeedbackResponse. Unlike the review
 * calls, no teacher preferences or assignment context are sent; the school stage and source event
 * id go along instead.
 */
package com.quadenix.teacher.data

import android.content.ContentResolver
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun EssayApiRepository.submitStudentPracticeTaskFeedbackBody(
    draft: StudentPracticeTaskFeedbackDraft,
    baseUrl: String,
    resolver: ContentResolver,
): StudentPracticeTaskFeedbackResponse {
    val payload = json.encodeToString(
        StudentPracticeTaskFeedbackRequest.serializer(),
        StudentPracticeTaskFeedbackRequest(
            language = draft.subject,
            schoolStage = draft.schoolStage,
            studentId = draft.studentId,
            studentName = draft.studentName,
            teacherId = draft.teacherId,
            classId = draft.classId,
            sourceEventId = draft.sourceEventId,
            practicePromptId = draft.practicePromptId,
            assignmentTitle = draft.assignmentTitle,
            practiceFocus = draft.practiceFocus,
            practiceInstruction = draft.practiceInstruction,
            practiceExercise = draft.practiceExercise,
            answerText = draft.answerText,
            images = draft.images.map { image -> buildImagePayload(resolver, image) },
            studentMemory = draft.studentMemory,
        ),
    )
    val response = execute(
        Request.Builder()
            .url(resolveUrl(baseUrl, "/api/student-practice/task-feedback"))
            .header("Accept", "application/json")
            .post(payload.toRequestBody(EssayApiRepository.JsonMediaType))
            .build(),
    )
    return json.decodeFromString(StudentPracticeTaskFeedbackResponse.serializer(), response)
}
