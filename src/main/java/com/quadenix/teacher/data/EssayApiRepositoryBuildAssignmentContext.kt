/*
 * Sends an assignment context draft to /api/assignment-context and returns the decoded
 * AssignmentContextResponse. It is not a suspend function, so building the payload, the network
 * call and decoding all run on the caller's thread. The draft's fields are copied into an
 * AssignmentContextRequest, and each prompt image becomes a payload through the repository first.
 */
package com.quadenix.teacher.data

import android.content.ContentResolver
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun buildAssignmentContextRequest(
    draft: AssignmentContextDraft,
    repository: EssayApiRepository,
    baseUrl: String,
    contentResolver: ContentResolver,
): AssignmentContextResponse {
    // Prompt images pass through buildImagePayload before the request is built, so an unreadable
    // image fails before anything is sent.
    val payload = repository.json.encodeToString(
        AssignmentContextRequest.serializer(),
        AssignmentContextRequest(
            language = draft.language,
            assignmentTitle = draft.assignmentTitle,
            notes = draft.notes,
            promptText = draft.promptText,
            promptImages = draft.promptImages.map { image -> repository.buildImagePayload(contentResolver, image) },
            teacherPreferences = draft.teacherPreferences,
        ),
    )
    // The POST starts only after the whole JSON payload string is built.
    val response = repository.execute(
        Request.Builder()
            .url(repository.resolveUrl(baseUrl, "/api/assignment-context"))
            .header("Accept", "application/json")
            .post(payload.toRequestBody(EssayApiRepository.JsonMediaType))
            .build(),
    )
    return repository.json.decodeFromString(AssignmentContextResponse.serializer(), response)
}
