/*
 * Sends roster photos to the server's OCR preview at /api/roster/ocr and returns the decoded
 * RosterOcrResponse, on the caller's thread. Every selected image is turned into a payload before
 * the POST; an empty list is not rejected here and goes as an empty images array.
 */
package com.quadenix.teacher.data

import android.content.ContentResolver
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun previewRosterOcrRequest(
    images: List<LocalImageSelection>,
    repository: EssayApiRepository,
    baseUrl: String,
    contentResolver: ContentResolver,
): RosterOcrResponse {
    val payload = repository.json.encodeToString(
        RosterOcrRequest.serializer(),
        RosterOcrRequest(images = images.map { image -> repository.buildImagePayload(contentResolver, image) }),
    )
    val response = repository.execute(
        Request.Builder()
            .url(repository.resolveUrl(baseUrl, "/api/roster/ocr"))
            .header("Accept", "application/json")
            .post(payload.toRequestBody(EssayApiRepository.JsonMediaType))
            .build(),
    )
    return repository.json.decodeFromString(RosterOcrResponse.serializer(), response)
}
