/*
 * Builds one batch review request from the draft and posts it to /api/reviews/from-images/batch,
 * returning the decoded BatchImageReviewResponse on the caller's thread. The shared prompt images
 * and each student's own images all pass through buildImagePayload while the payload is built, so
 * every image of the batch is prepared before anything is sent. Each student entry carries its own
 * notes, preferences and memory next to the batch-wide ones.
 */
package com.quadenix.teacher.data

import android.content.ContentResolver
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The assignment context is sent whole and also gives promptTitle: a normalized title of " Essay 1
 * " becomes "Essay 1", while a blank one or a missing context gives null.
 */
internal fun submitBatchImageReviewsRequest(
    draft: BatchImageReviewDraft,
    repository: EssayApiRepository,
    baseUrl: String,
    contentResolver: ContentResolver,
): BatchImageReviewResponse {
    // As in the single review, a blank student code goes as null and the context's normalized
    // title as the prompt title.
    val payload = repository.json.encodeToString(
        BatchImageReviewRequest.serializer(),
        BatchImageReviewRequest(
            batchId = draft.batchId,
            teacherId = draft.teacherId,
            classId = draft.classId,
            language = draft.language,
            assignmentTitle = draft.assignmentTitle,
            promptTitle = draft.assignmentContext?.normalizedTitle?.trim()?.ifBlank { null },
            notes = draft.notes,
            promptImages = draft.promptImages.map { image -> repository.buildImagePayload(contentResolver, image) },
            teacherPreferences = draft.teacherPreferences,
            assignmentContext = draft.assignmentContext,
            students = draft.students.map { entry ->
                BatchImageReviewStudentRequest(
                    studentId = entry.student.studentId,
                    studentName = entry.student.studentName,
                    studentCode = entry.student.studentCode?.trim()?.ifBlank { null },
                    notes = entry.notes,
                    images = entry.images.map { image -> repository.buildImagePayload(contentResolver, image) },
                    teacherPreferences = entry.teacherPreferences,
                    studentMemory = entry.studentMemory,
                )
            },
        ),
    )
    // The whole batch, with every encoded image, goes in this single request body.
    val response = repository.execute(
        Request.Builder()
            .url(repository.resolveUrl(baseUrl, "/api/reviews/from-images/batch"))
            .header("Accept", "application/json")
            .post(payload.toRequestBody(EssayApiRepository.JsonMediaType))
            .build(),
    )
    return repository.json.decodeFromString(BatchImageReviewResponse.serializer(), response)
}
