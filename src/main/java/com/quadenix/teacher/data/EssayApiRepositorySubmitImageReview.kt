/*
 * Turns a teacher's image review draft into a JSON request, posts it to the image review endpoint
 * and decodes the reply as an ImageReviewResponse. Every student image and prompt image passes
 * through buildImagePayload before anything is sent, so the whole body is built in memory first.
 */
package com.quadenix.teacher.data

import android.content.ContentResolver
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun EssayApiRepository.submitImageReviewBody(
    draft: ImageReviewDraft,
    baseUrl: String,
    resolver: ContentResolver,
): ImageReviewResponse {
    val payload = json.encodeToString(
        ImageReviewRequest.serializer(),
        ImageReviewRequest(
            batchId = draft.batchId,
            teacherId = draft.teacherId,
            classId = draft.classId,
            language = draft.language,
            assignmentTitle = draft.assignmentTitle,
            promptTitle = draft.assignmentContext?.normalizedTitle?.trim()?.ifBlank { null },
            notes = draft.notes,
            studentId = draft.student.studentId,
            studentName = draft.student.studentName,
            studentCode = draft.student.studentCode?.trim()?.ifBlank { null },
            images = draft.images.map { image -> buildImagePayload(resolver, image) },
            promptImages = draft.promptImages.map { image -> buildImagePayload(resolver, image) },
            teacherPreferences = draft.teacherPreferences,
            assignmentContext = draft.assignmentContext,
            studentMemory = draft.studentMemory,
        ),
    )
    val response = execute(
        Request.Builder()
            .url(resolveUrl(baseUrl, "/api/reviews/from-images"))
            .header("Accept", "application/json")
            .post(payload.toRequestBody(EssayApiRepository.JsonMediaType))
            .build(),
    )
    // The reply text from execute is parsed with the same json instance that encoded the payload.
    return json.decodeFromString(ImageReviewResponse.serializer(), response)
}
