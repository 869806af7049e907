/*
 * Sends a student's own practice essay photos for review. The draft's subject, prompt and
 * identities are copied into a StudentPracticeImageReviewRequest, encoded to JSON and posted to
 * the student practice image review path. The reply is decoded into the same ImageReviewResponse
 * type the teacher flow uses, so both flows share one result model.
 */
package com.quadenix.teacher.data

import android.content.ContentResolver
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun EssayApiRepository.submitStudentPracticeImageReviewBody(
    draft: StudentPracticeImageReviewDraft,
    baseUrl: String,
    resolver: ContentResolver,
): ImageReviewResponse {
    val payload = json.encodeToString(
        StudentPracticeImageReviewRequest.serializer(),
        StudentPracticeImageReviewRequest(
            language = draft.subject,
            practiceAttemptId = draft.practiceAttemptId,
            practicePromptId = draft.prompt.id,
            promptTitle = draft.prompt.title,
            promptText = draft.prompt.promptText,
            accountId = draft.accountId,
            studentId = draft.studentId,
            studentName = draft.studentName,
            teacherId = draft.teacherId,
            classId = draft.classId,
            editedText = draft.editedText,
            images = draft.images.map { image -> buildImagePayload(resolver, image) },
            teacherPreferences = draft.teacherPreferences,
            assignmentContext = draft.assignmentContext,
            studentMemory = draft.studentMemory,
        ),
    )
    val response = execute(
        Request.Builder()
            .url(resolveUrl(baseUrl, "/api/student-practice/reviews/from-images"))
            .header("Accept", "application/json")
            .post(payload.toRequestBody(EssayApiRepository.JsonMediaType))
            .build(),
    )
    return json.decodeFromString(ImageReviewResponse.serializer(), response)
}
