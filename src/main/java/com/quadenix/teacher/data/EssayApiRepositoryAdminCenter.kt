/*
 * Client calls for the admin AI centre and the teacher's Tianditu config, each a thin wrapper over
 * the private adminCall. The fetch, delete and verify calls name the teacher in the query string,
 * while the save calls pass null there and send the teacher id inside their JSON body instead.
 * adminCall moves to the IO dispatcher, resolves the URL, asks for JSON, lets the caller's lambda
 * choose the HTTP method and decodes the reply text with the given serializer.
 */
package com.quadenix.teacher.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// The admin AI centre (third-party API entries, model slots) and the teacher's Tianditu config.

suspend fun EssayApiRepository.fetchAdminAiCenter(baseUrl: String, teacherId: String): AdminAiCenterResponse =
    adminCall(baseUrl, "/api/admin/ai-center", teacherId, AdminAiCenterResponse.serializer()) { get() }

/**
 * Saves go out as POST; teacherId is null here because the request body already carries it.
 */
suspend fun EssayApiRepository.putAdminThirdPartyApi(baseUrl: String, request: AdminThirdPartyApiRequest): AdminAiCenterResponse =
    adminCall(baseUrl, "/api/admin/ai-center/apis", null, AdminAiCenterResponse.serializer()) {
        post(json.encodeToString(AdminThirdPartyApiRequest.serializer(), request).toRequestBody(EssayApiRepository.JsonMediaType))
    }

suspend fun EssayApiRepository.removeAdminThirdPartyApi(baseUrl: String, teacherId: String, apiId: String): AdminAiCenterResponse =
    adminCall(baseUrl, "/api/admin/ai-center/apis/$apiId", teacherId, AdminAiCenterResponse.serializer()) { delete() }

suspend fun EssayApiRepository.putAdminAiModelSlot(baseUrl: String, request: AdminAiModelSlotBindRequest): AdminAiCenterResponse =
    adminCall(baseUrl, "/api/admin/ai-center/slots", null, AdminAiCenterResponse.serializer()) {
        post(json.encodeToString(AdminAiModelSlotBindRequest.serializer(), request).toRequestBody(EssayApiRepository.JsonMediaType))
    }

suspend fun EssayApiRepository.fetchTiandituTeacherConfig(baseUrl: String, teacherId: String): TiandituTeacherConfigResponse =
    adminCall(baseUrl, "/api/admin/tianditu", teacherId, TiandituTeacherConfigResponse.serializer()) { get() }

suspend fun EssayApiRepository.putTiandituTeacherConfig(baseUrl: String, request: TiandituTeacherConfigRequest): TiandituTeacherConfigResponse =
    adminCall(baseUrl, "/api/admin/tianditu", null, TiandituTeacherConfigResponse.serializer()) {
        post(json.encodeToString(TiandituTeacherConfigRequest.serializer(), request).toRequestBody(EssayApiRepository.JsonMediaType))
    }

suspend fun EssayApiRepository.postTiandituTeacherVerify(baseUrl: String, teacherId: String): TiandituTeacherConfigResponse =
    adminCall(baseUrl, "/api/admin/tianditu/verify", teacherId, TiandituTeacherConfigResponse.serializer()) {
        // OkHttp's post takes a non-null body, so verification sends an empty JSON object.
        post("{}".toRequestBody(EssayApiRepository.JsonMediaType))
    }

private suspend fun <T> EssayApiRepository.adminCall(
    baseUrl: String,
    path: String,
    teacherId: String?,
    serializer: kotlinx.serialization.KSerializer<T>,
    method: Request.Builder.() -> Request.Builder,
): T = withContext(Dispatchers.IO) {
    // A null teacherId adds no query at all; otherwise the id is URL-encoded as UTF-8, so "t 1"
    // goes as teacherId=t+1.
    val queries = listOfNotNull(teacherId?.let { "teacherId=" + java.net.URLEncoder.encode(it, Charsets.UTF_8.name()) })
    // method() applies the caller's lambda, picking get(), delete() or post(body) before build().
    val responseText = execute(
        Request.Builder()
            .url(resolveUrl(baseUrl, path, queries))
            .header("Accept", "application/json")
            .method()
            .build(),
    )
    // Decoding still runs on the IO dispatcher, after the network call has returned.
    json.decodeFromString(serializer, responseText)
}
