/*
 * Wraps the essay-review server's HTTP API for the app. Most suspend methods move to
 * Dispatchers.IO, build an OkHttp request from a base URL, a path and encoded query pairs through
 * resolveUrl, send it with execute, and decode the JSON reply with the shared json instance. Three
 * clients split the timeouts: probeClient for the runtime check, accountClient for sign-in,
 * membership, payment, update and admin calls, and the long-timeout default client for classes,
 * batches, reviews and exports. buildImagePayload shrinks large photos to JPEG before embedding
 * them as Base64 data URLs. downloadExportFile streams exports into a cache folder, and both it
 * and execute turn a non-2xx reply into an IOException that carries the status code and a trimmed
 * body.
 */
package com.quadenix.teacher.data

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The default client allows 30 s to connect and up to 600 s to read, write or finish a whole call,
 * so slow review and export requests are not cut off. It is internal, so other code in the module
 * can reach it, and it is the base from which the other two clients are derived.
 */
class EssayApiRepository(
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(600, TimeUnit.SECONDS)
        .writeTimeout(600, TimeUnit.SECONDS)
        .callTimeout(600, TimeUnit.SECONDS)
        .build(),
) {

    /**
     * Built with newBuilder, so it shares the default client's connection pool and dispatcher but
     * fails fast: 8 s per phase and 12 s for the whole call. probeRuntime is the only method here
     * that uses it.
     */
    private val probeClient = client.newBuilder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .writeTimeout(8, TimeUnit.SECONDS)
        .callTimeout(12, TimeUnit.SECONDS)
        .build()

    /**
     * Mid-range limits of 10 s to connect, 20 s to read or write and 25 s per call. It serves the
     * auth, membership, payment, update-check and admin-list methods.
     */
    private val accountClient = client.newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .callTimeout(25, TimeUnit.SECONDS)
        .build()

    /**
     * Shared codec for requests and replies in this class. ignoreUnknownKeys lets replies carry
     * fields the models do not declare. explicitNulls = false omits null properties when encoding
     * and lets absent nullable fields decode as null. encodeDefaults = true writes default-valued
     * properties so the server receives them. It is public, so changing a flag also changes
     * callers that reuse it.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    /**
     * Reachability check against /api/runtime. Because it uses probeClient, an unreachable server
     * fails within about 12 s instead of the default client's 600 s.
     */
    suspend fun probeRuntime(baseUrl: String): RuntimeResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/runtime"))
                .header("Accept", "application/json")
                .get()
                .build(),
            requestClient = probeClient,
        )
        json.decodeFromString<RuntimeResponse>(responseText)
    }

    /**
     * Sends the installed versionCode and the channel, "internal" unless given, as encoded query
     * parameters. The decoded AppUpdateResponse is the same type that downloadAndroidUpdate
     * accepts.
     */
    suspend fun checkAndroidUpdate(
        baseUrl: String,
        currentVersionCode: Int,
        channel: String = "internal",
    ): AppUpdateResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(
                    resolveUrl(
                        baseUrl,
                        "/api/app-update/android",
                        listOf(
                            queryPair("versionCode", currentVersionCode.toString()),
                            queryPair("channel", channel),
                        ),
                    ),
                )
                .header("Accept", "application/json")
                .get()
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AppUpdateResponse>(responseText)
    }

    /**
     * The account calls that follow share one pattern: encode the request with its own serializer,
     * POST it as UTF-8 JSON through accountClient, then decode the reply. An HTTP error is thrown
     * by execute before decoding is attempted, so a decode failure means a 2xx reply with an
     * unexpected shape.
     */
    suspend fun loginAccount(baseUrl: String, request: AuthLoginRequest): AuthResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/login"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthLoginRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthResponse>(responseText)
    }

    suspend fun registerAccount(baseUrl: String, request: AuthRegisterRequest): AuthResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/register"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthRegisterRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthResponse>(responseText)
    }

    /**
     * Returns its own AuthSmsSendResponse type rather than the plain status reply used by the
     * password and profile calls.
     */
    suspend fun sendAuthSms(baseUrl: String, request: AuthSmsSendRequest): AuthSmsSendResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/sms/send"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthSmsSendRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthSmsSendResponse>(responseText)
    }

    suspend fun resetPassword(baseUrl: String, request: AuthPasswordResetRequest): AuthStatusResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/password/reset"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthPasswordResetRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthStatusResponse>(responseText)
    }

    /**
     * Yields the same AuthResponse type as loginAccount, so callers can handle both sign-in routes
     * alike.
     */
    suspend fun loginAccountWithSms(baseUrl: String, request: AuthSmsLoginRequest): AuthResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/login/sms"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthSmsLoginRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthResponse>(responseText)
    }

    /**
     * bindTeacherCode and redeemTeacherOnboardingCode send the same TeacherCodeRequest body and
     * differ only in endpoint.
     */
    suspend fun bindTeacherCode(baseUrl: String, request: TeacherCodeRequest): AuthStatusResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/teacher/bind-code"))
                .header("Accept", "application/json")
                .post(json.encodeToString(TeacherCodeRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthStatusResponse>(responseText)
    }

    suspend fun redeemTeacherOnboardingCode(baseUrl: String, request: TeacherCodeRequest): AuthStatusResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/teacher-membership/redeem"))
                .header("Accept", "application/json")
                .post(json.encodeToString(TeacherCodeRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthStatusResponse>(responseText)
    }

    suspend fun changePassword(baseUrl: String, request: AuthPasswordChangeRequest): AuthStatusResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/password/change"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthPasswordChangeRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthStatusResponse>(responseText)
    }

    suspend fun updateAuthProfile(baseUrl: String, request: AuthProfileUpdateRequest): AuthStatusResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/profile/update"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthProfileUpdateRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthStatusResponse>(responseText)
    }

    suspend fun changeAuthPhone(baseUrl: String, request: AuthPhoneChangeRequest): AuthStatusResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/auth/phone/change"))
                .header("Accept", "application/json")
                .post(json.encodeToString(AuthPhoneChangeRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthStatusResponse>(responseText)
    }

    /**
     * Membership redemption also uses accountClient's 25 s call limit, not the long review
     * timeouts.
     */
    suspend fun redeemStudentMembership(
        baseUrl: String,
        request: StudentMembershipRedeemRequest,
    ): StudentMembershipRedeemResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/student-membership/redeem"))
                .header("Accept", "application/json")
                .post(json.encodeToString(StudentMembershipRedeemRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<StudentMembershipRedeemResponse>(responseText)
    }

    /**
     * Plain GET with no query parameters.
     */
    suspend fun listStudentMembershipProducts(baseUrl: String): StudentMembershipProductsResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/student-membership/products"))
                .header("Accept", "application/json")
                .get()
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<StudentMembershipProductsResponse>(responseText)
    }

    /**
     * Creates an order through accountClient. The reply type differs from the status type that
     * syncStudentPaymentOrder returns.
     */
    suspend fun createStudentPaymentOrder(
        baseUrl: String,
        request: PaymentOrderCreateRequest,
    ): PaymentOrderCreateResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/student-membership/orders"))
                .header("Accept", "application/json")
                .post(json.encodeToString(PaymentOrderCreateRequest.serializer(), request).toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<PaymentOrderCreateResponse>(responseText)
    }

    /**
     * orderId is placed into the path unencoded, so it must already be a valid path segment. The
     * POST carries "{}" because OkHttp requires a body for POST.
     */
    suspend fun syncStudentPaymentOrder(
        baseUrl: String,
        orderId: String,
    ): PaymentOrderStatusResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/student-membership/orders/$orderId/sync"))
                .header("Accept", "application/json")
                .post("{}".toRequestBody(JsonMediaType))
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<PaymentOrderStatusResponse>(responseText)
    }

    /**
     * role is trimmed and sent only when non-blank. With null, "" or "  " the URL is just
     * <base>/api/admin/accounts with no query string.
     */
    suspend fun listAuthAccounts(baseUrl: String, role: String? = null): AuthAccountListResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            role?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("role", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/admin/accounts", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
            requestClient = accountClient,
        )
        json.decodeFromString<AuthAccountListResponse>(responseText)
    }

    /**
     * Uses the default client. A reply whose request field is absent or null becomes an
     * IOException instead of a null result.
     */
    suspend fun loadExample(baseUrl: String): BatchCreateRequest = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batch-create-example"))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        val payload = json.decodeFromString<BatchCreateExampleResponse>(responseText)
        payload.request ?: throw IOException("API 未返回批次示例。")
    }

    suspend fun listClasses(baseUrl: String, teacherId: String? = null): ClassroomListResponse = withContext(Dispatchers.IO) {
        // Optional filters throughout this class follow one rule: trim, drop when blank, otherwise
        // URL-encode both name and value. For example, teacherId " t 01 " becomes teacherId=t+01.
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/classes", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<ClassroomListResponse>(responseText)
    }

    /**
     * classId goes into the path as given, and the teacherId filter follows the trim-and-drop
     * rule.
     */
    suspend fun loadClassroom(baseUrl: String, classId: String, teacherId: String? = null): ClassroomDetailResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/classes/$classId", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<ClassroomDetailResponse>(responseText)
    }

    /**
     * PUT sends the whole ClassroomUpsertRequest with no teacherId query. The reply has the same
     * detail type as loadClassroom.
     */
    suspend fun saveClassroom(baseUrl: String, classId: String, payload: ClassroomUpsertRequest): ClassroomDetailResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/classes/$classId"))
                .header("Accept", "application/json")
                .put(json.encodeToString(ClassroomUpsertRequest.serializer(), payload).toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<ClassroomDetailResponse>(responseText)
    }

    /**
     * DELETE carries no body, and only teacherId may appear in the query string.
     */
    suspend fun deleteClassroom(baseUrl: String, classId: String, teacherId: String? = null): ApiStatusResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/classes/$classId", queries))
                .header("Accept", "application/json")
                .delete()
                .build(),
        )
        json.decodeFromString<ApiStatusResponse>(responseText)
    }

    /**
     * Batch creation goes through the default client with its 600 s limits.
     */
    suspend fun submitBatch(baseUrl: String, payload: BatchCreateRequest): BatchCreateResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches"))
                .header("Accept", "application/json")
                .post(json.encodeToString(BatchCreateRequest.serializer(), payload).toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<BatchCreateResponse>(responseText)
    }

    /**
     * Unlike most batch calls, teacherId is required here and travels in the PATCH body alongside
     * the new title rather than in the query string.
     */
    suspend fun updateBatchTitle(
        baseUrl: String,
        batchId: String,
        teacherId: String,
        assignmentTitle: String,
    ): BatchCreateResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches/$batchId/title"))
                .header("Accept", "application/json")
                .patch(
                    json.encodeToString(
                        BatchTitleUpdateRequest.serializer(),
                        BatchTitleUpdateRequest(
                            teacherId = teacherId,
                            assignmentTitle = assignmentTitle,
                        ),
                    ).toRequestBody(JsonMediaType),
                )
                .build(),
        )
        json.decodeFromString<BatchCreateResponse>(responseText)
    }

    /**
     * Two optional filters, always in this order. publishStatus " p " with teacherId "t1" yields
     * /api/batches?publishStatus=p&teacherId=t1, and if both are blank no "?" is added.
     */
    suspend fun listBatches(baseUrl: String, publishStatus: String? = null, teacherId: String? = null): BatchListResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            publishStatus?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("publishStatus", it)) }
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<BatchListResponse>(responseText)
    }

    suspend fun loadBatchDetail(baseUrl: String, batchId: String, teacherId: String? = null): BatchDetailResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches/$batchId", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<BatchDetailResponse>(responseText)
    }

    /**
     * Up to seven query parameters in fixed order. includeDraft is appended literally as
     * includeDraft=1 only when true; false sends nothing rather than 0.
     */
    suspend fun listSubmissions(
        baseUrl: String,
        includeDraft: Boolean = false,
        classId: String? = null,
        teacherId: String? = null,
        studentId: String? = null,
        studentCode: String? = null,
        studentName: String? = null,
        language: String? = null,
    ): SubmissionListResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            // Example: includeDraft = true, classId = " c9 " and language = "" give
            // /api/submissions?includeDraft=1&classId=c9.
            if (includeDraft) {
                add("includeDraft=1")
            }
            classId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("classId", it)) }
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
            studentId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("studentId", it)) }
            studentCode?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("studentCode", it)) }
            studentName?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("studentName", it)) }
            language?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("language", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/submissions", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<SubmissionListResponse>(responseText)
    }

    suspend fun listBatchEssays(
        baseUrl: String,
        batchId: String,
        teacherId: String? = null,
    ): EssayListResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches/$batchId/essays", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<EssayListResponse>(responseText)
    }

    /**
     * Returns only the item of EssayDetailResponse, so callers receive the EssayDetail itself.
     */
    suspend fun loadEssayDetail(
        baseUrl: String,
        submissionId: String,
        teacherId: String? = null,
    ): EssayDetail = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/essays/$submissionId", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<EssayDetailResponse>(responseText).item
    }

    /**
     * Moves to the IO dispatcher and passes the draft, this repository, the base URL and the
     * resolver to buildAssignmentContextRequest, whose result is returned unchanged.
     */
    suspend fun buildAssignmentContext(
        baseUrl: String,
        draft: AssignmentContextDraft,
        contentResolver: ContentResolver,
    ): AssignmentContextResponse = withContext(Dispatchers.IO) {
        buildAssignmentContextRequest(
            draft = draft,
            repository = this@EssayApiRepository,
            baseUrl = baseUrl,
            contentResolver = contentResolver,
        )
    }

    /**
     * Delegates to submitImageReviewBody on the IO dispatcher. Unlike buildAssignmentContext, it
     * passes no repository argument.
     */
    suspend fun submitImageReview(
        baseUrl: String,
        draft: ImageReviewDraft,
        contentResolver: ContentResolver,
    ): ImageReviewResponse = withContext(Dispatchers.IO) {
        submitImageReviewBody(
            draft = draft,
            baseUrl = baseUrl,
            resolver = contentResolver,
        )
    }

    /** The landing's demo: one image reviewed for a visitor, answered at once and charged to no account. */
    suspend fun submitDemoImageReview(
        baseUrl: String,
        language: String,
        essayType: String,
        image: LocalImageSelection,
        contentResolver: ContentResolver,
    ): ImageReviewResponse = withContext(Dispatchers.IO) {
        // The demo request uses fixed placeholders for batch and student, leaves teacher, class
        // and notes empty, and sends essayType as assignmentTitle. The single image is encoded
        // before anything is sent, so an unreadable image fails with IOException and no network
        // call is made.
        val payload = json.encodeToString(
            ImageReviewRequest.serializer(),
            ImageReviewRequest(
                batchId = "demo",
                teacherId = "",
                classId = "",
                language = language,
                assignmentTitle = essayType,
                notes = "",
                studentId = "demo",
                studentName = "体验用户",
                images = listOf(buildImagePayload(contentResolver, image)),
            ),
        )
        // Goes through the default client with its 600 s limits, not accountClient.
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/demo/reviews/from-images"))
                .header("Accept", "application/json")
                .post(payload.toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<ImageReviewResponse>(responseText)
    }

    /**
     * Delegates on the IO dispatcher, passing this repository so the helper can use its members.
     */
    suspend fun submitBatchImageReviews(
        baseUrl: String,
        draft: BatchImageReviewDraft,
        contentResolver: ContentResolver,
    ): BatchImageReviewResponse = withContext(Dispatchers.IO) {
        submitBatchImageReviewsRequest(
            draft = draft,
            repository = this@EssayApiRepository,
            baseUrl = baseUrl,
            contentResolver = contentResolver,
        )
    }

    /**
     * subject is always sent, even when blank and without trimming. schoolStage and studentName
     * follow the trim-and-drop rule, and studentId goes into the path.
     */
    suspend fun loadStudentMemory(
        baseUrl: String,
        studentId: String,
        subject: String,
        schoolStage: String? = null,
        studentName: String? = null,
    ): StudentMemoryResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            add(queryPair("subject", subject))
            schoolStage?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("schoolStage", it)) }
            studentName?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("studentName", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/students/$studentId/memory", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<StudentMemoryResponse>(responseText)
    }

    /**
     * Same subject rule as loadStudentMemory: subject is always present, and schoolStage is
     * optional.
     */
    suspend fun listPracticePrompts(
        baseUrl: String,
        subject: String,
        schoolStage: String? = null,
    ): PracticePromptListResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            add(queryPair("subject", subject))
            schoolStage?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("schoolStage", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/practice-prompts", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<PracticePromptListResponse>(responseText)
    }

    /**
     * Same query shape as loadStudentMemory, aimed at the practice-attempts path for the student.
     */
    suspend fun listStudentPracticeAttempts(
        baseUrl: String,
        studentId: String,
        subject: String,
        schoolStage: String? = null,
        studentName: String? = null,
    ): StudentPracticeAttemptListResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            add(queryPair("subject", subject))
            schoolStage?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("schoolStage", it)) }
            studentName?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("studentName", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/students/$studentId/practice-attempts", queries))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<StudentPracticeAttemptListResponse>(responseText)
    }

    /**
     * Thin IO-dispatcher wrapper around submitStudentPracticeImageReviewBody.
     */
    suspend fun submitStudentPracticeImageReview(
        baseUrl: String,
        draft: StudentPracticeImageReviewDraft,
        contentResolver: ContentResolver,
    ): ImageReviewResponse = withContext(Dispatchers.IO) {
        submitStudentPracticeImageReviewBody(
            draft = draft,
            baseUrl = baseUrl,
            resolver = contentResolver,
        )
    }

    /**
     * Thin IO-dispatcher wrapper around submitStudentPracticeTaskFeedbackBody.
     */
    suspend fun submitStudentPracticeTaskFeedback(
        baseUrl: String,
        draft: StudentPracticeTaskFeedbackDraft,
        contentResolver: ContentResolver,
    ): StudentPracticeTaskFeedbackResponse = withContext(Dispatchers.IO) {
        submitStudentPracticeTaskFeedbackBody(
            draft = draft,
            baseUrl = baseUrl,
            resolver = contentResolver,
        )
    }

    /**
     * POSTs an empty JSON object to the publish action. publishBatch and retractBatch decode the
     * same BatchPublishResponse type.
     */
    suspend fun publishBatch(
        baseUrl: String,
        batchId: String,
        teacherId: String? = null,
    ): BatchPublishResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches/$batchId/publish", queries))
                .header("Accept", "application/json")
                .post("{}".toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<BatchPublishResponse>(responseText)
    }

    suspend fun retractBatch(
        baseUrl: String,
        batchId: String,
        teacherId: String? = null,
    ): BatchPublishResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches/$batchId/retract", queries))
                .header("Accept", "application/json")
                .post("{}".toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<BatchPublishResponse>(responseText)
    }

    /**
     * Both batchId and studentId are placed into the path as given, and teacherId is the only
     * query parameter.
     */
    suspend fun resetBatchStudentReview(
        baseUrl: String,
        batchId: String,
        studentId: String,
        teacherId: String? = null,
    ): BatchStudentResetResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches/$batchId/students/$studentId/reset", queries))
                .header("Accept", "application/json")
                .post("{}".toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<BatchStudentResetResponse>(responseText)
    }

    /**
     * Delegates roster OCR to previewRosterOcrRequest with this repository, the image selections
     * and the resolver.
     */
    suspend fun previewRosterOcr(
        baseUrl: String,
        images: List<LocalImageSelection>,
        contentResolver: ContentResolver,
    ): RosterOcrResponse = withContext(Dispatchers.IO) {
        previewRosterOcrRequest(
            images = images,
            repository = this@EssayApiRepository,
            baseUrl = baseUrl,
            contentResolver = contentResolver,
        )
    }

    /**
     * Starts a batch export and returns the same ExportBundleResponse type that getExportJob
     * returns.
     */
    suspend fun createBatchExportBundle(
        baseUrl: String,
        batchId: String,
        teacherId: String? = null,
    ): ExportBundleResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/batches/$batchId/export-bundle", queries))
                .header("Accept", "application/json")
                .post("{}".toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<ExportBundleResponse>(responseText)
    }

    suspend fun createEssayExportBundle(
        baseUrl: String,
        submissionId: String,
        teacherId: String? = null,
    ): ExportBundleResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            teacherId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("teacherId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/essays/$submissionId/export-bundle", queries))
                .header("Accept", "application/json")
                .post("{}".toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<ExportBundleResponse>(responseText)
    }

    /**
     * Unlike the teacher-side export calls, the optional filter here is studentId.
     */
    suspend fun createStudentPracticeExportBundle(
        baseUrl: String,
        practiceAttemptId: String,
        studentId: String? = null,
    ): ExportBundleResponse = withContext(Dispatchers.IO) {
        val queries = buildList {
            studentId?.trim()?.takeIf { it.isNotBlank() }?.let { add(queryPair("studentId", it)) }
        }
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/student-practice/attempts/$practiceAttemptId/export-bundle", queries))
                .header("Accept", "application/json")
                .post("{}".toRequestBody(JsonMediaType))
                .build(),
        )
        json.decodeFromString<ExportBundleResponse>(responseText)
    }

    /**
     * Fetches an export job by id with no query parameters, through the default client.
     */
    suspend fun getExportJob(
        baseUrl: String,
        exportJobId: String,
    ): ExportBundleResponse = withContext(Dispatchers.IO) {
        val responseText = execute(
            Request.Builder()
                .url(resolveUrl(baseUrl, "/api/exports/jobs/$exportJobId"))
                .header("Accept", "application/json")
                .get()
                .build(),
        )
        json.decodeFromString<ExportBundleResponse>(responseText)
    }

    suspend fun downloadExportFile(
        baseUrl: String,
        file: ExportFileRecord?,
        fallbackLabel: String,
        cacheDir: File,
    ): DownloadedExportFile = withContext(Dispatchers.IO) {
        // A null record or a blank url both end here with an IOException naming the label.
        // Relative URLs are resolved against baseUrl, and absolute http or https URLs are used as
        // given.
        val absoluteUrl = resolveAbsoluteUrl(baseUrl, file?.url)
            ?: throw IOException("当前没有可下载的 $fallbackLabel 导出地址。")
        // The mkdirs result is not checked. If the folder cannot be created, opening the target's
        // output stream later throws instead.
        val downloadDir = File(cacheDir, "exports").apply { mkdirs() }
        val request = Request.Builder()
            .url(absoluteUrl)
            .header("Accept", "*/*")
            .get()
            .build()
        // Calls the default client directly rather than execute because the body is streamed to
        // disk, not read into a String. use closes the response on both normal and exceptional
        // exit.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // The quoted error text is the body, or the reason phrase when the body is blank,
                // cut to 240 characters.
                val body = response.body?.string().orEmpty()
                val message = body.ifBlank { response.message }
                throw IOException("下载 $fallbackLabel 失败：HTTP ${response.code} ${message.take(240)}")
            }
            val body = response.body ?: throw IOException("下载 $fallbackLabel 失败：响应为空。")
            // A Content-Type header wins over inference and is kept whole, including any
            // parameters such as charset.
            val responseMimeType = body.contentType()?.toString()?.takeIf { it.isNotBlank() }
            val mimeType = responseMimeType
                ?: inferExportMimeType(file?.fileName, absoluteUrl, fallbackLabel)
            val fileName = buildExportFileName(
                suggestedFileName = file?.fileName,
                absoluteUrl = absoluteUrl,
                mimeType = mimeType,
                fallbackLabel = fallbackLabel,
            )
            // The millisecond prefix keeps repeated downloads of the same name from overwriting
            // earlier files in the exports folder.
            val target = File(downloadDir, "${System.currentTimeMillis()}-$fileName")
            // The bytes are copied through a buffered stream, so large exports never sit fully in
            // memory.
            body.byteStream().use { input ->
                target.outputStream().buffered().use { output ->
                    input.copyTo(output)
                }
            }
            DownloadedExportFile(
                file = target,
                mimeType = mimeType,
                label = fallbackLabel,
            )
        }
    }

    /**
     * Delegates the APK download to downloadAndroidUpdateRequest with this repository, the update
     * record and the cache folder.
     */
    suspend fun downloadAndroidUpdate(
        baseUrl: String,
        update: AppUpdateResponse,
        cacheDir: File,
    ): DownloadedAppUpdateFile = withContext(Dispatchers.IO) {
        downloadAndroidUpdateRequest(
            update = update,
            repository = this@EssayApiRepository,
            baseUrl = baseUrl,
            cacheDir = cacheDir,
        )
    }

    /**
     * These encoders use the shared json, which does not set prettyPrint, so they return compact
     * JSON on one line. Defaults are written and null properties omitted.
     */
    fun prettyPrintBatch(payload: BatchCreateRequest): String = json.encodeToString(
        BatchCreateRequest.serializer(),
        payload,
    )

    fun prettyPrintBatchResponse(response: BatchCreateResponse): String = json.encodeToString(
        BatchCreateResponse.serializer(),
        response,
    )

    fun prettyPrintReviewResponse(response: ImageReviewResponse): String = json.encodeToString(
        ImageReviewResponse.serializer(),
        response,
    )

    fun prettyPrintAssignmentContext(response: AssignmentContextResponse): String = json.encodeToString(
        AssignmentContextResponse.serializer(),
        response,
    )

    fun prettyPrintEssayDetail(detail: EssayDetail): String = json.encodeToString(
        EssayDetail.serializer(),
        detail,
    )

    /**
     * A null element yields a fixed placeholder message instead of the text "null".
     */
    fun prettyPrintJsonElement(element: JsonElement?): String {
        if (element == null) {
            return "暂无字段。"
        }

        return json.encodeToString(
            JsonElement.serializer(),
            element,
        )
    }

    /**
     * Returns null for a null or blank input, which lets callers attach their own message.
     */
    fun resolveAbsoluteUrl(
        baseUrl: String,
        maybeRelativeUrl: String?,
    ): String? {
        if (maybeRelativeUrl.isNullOrBlank()) {
            return null
        }

        return if (maybeRelativeUrl.startsWith("http://", ignoreCase = true) ||
            maybeRelativeUrl.startsWith("https://", ignoreCase = true)
        ) {
            maybeRelativeUrl
        } else {
            resolveUrl(baseUrl, maybeRelativeUrl)
        }
    }

    fun resolveUrl(
        baseUrl: String,
        path: String,
        queryPairs: List<String> = emptyList(),
    ): String {
        val normalizedBase = normalizeBaseUrl(baseUrl)
        val normalizedPath = if (path.startsWith("/")) path else "/$path"
        // Blank pairs are dropped before joining, so no empty "&&" segments appear, and an
        // all-blank list adds no "?".
        val queryString = queryPairs
            .filter { it.isNotBlank() }
            .joinToString("&")
        return if (queryString.isBlank()) {
            "$normalizedBase$normalizedPath"
        } else {
            "$normalizedBase$normalizedPath?$queryString"
        }
    }

    /**
     * Both name and value are encoded, so a value containing "&" or "=" cannot split into extra
     * parameters.
     */
    private fun queryPair(name: String, value: String): String {
        return "${urlEncode(name)}=${urlEncode(value)}"
    }

    /**
     * URLEncoder uses form encoding: a space becomes "+", "/" becomes "%2F", and non-ASCII
     * characters become percent-encoded UTF-8 bytes.
     */
    private fun urlEncode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())

    private fun normalizeBaseUrl(baseUrl: String): String {
        val trimmed = baseUrl.trim()
        if (trimmed.isEmpty()) {
            throw IOException("请先填写 API Base URL。")
        }
        return trimmed.removeSuffix("/")
    }

    /**
     * Reads the whole selected image, possibly re-encodes it, and packs it as a named data URL for
     * JSON upload.
     */
    internal fun buildImagePayload(
        contentResolver: ContentResolver,
        selection: LocalImageSelection,
    ): ImageUploadPayload {
        val uri = Uri.parse(selection.uriString)
        // The entire file is read into memory. A null stream from the resolver becomes an
        // IOException naming the selection.
        val bytes = contentResolver.openInputStream(uri)?.use { input ->
            input.readBytes()
        } ?: throw IOException("无法读取图片：${selection.displayName}")
        val uploadBytes = compressImageForUpload(bytes)
        // The identity check works because compressImageForUpload returns the very same array when
        // it does not re-encode. A different array always holds JPEG bytes, so the MIME type must
        // then be image/jpeg.
        val mimeType = if (uploadBytes !== bytes) {
            "image/jpeg"
        } else {
            // Without re-encoding, the selection's MIME type wins, then the resolver's, and
            // image/jpeg is the last resort.
            selection.mimeType ?: contentResolver.getType(uri) ?: "image/jpeg"
        }
        val base64 = Base64.encodeToString(uploadBytes, Base64.NO_WRAP)
        // Name fallback order: the non-blank display name, then the URI's last path segment, then
        // a timestamped .jpg name.
        val fileName = selection.displayName?.takeIf { it.isNotBlank() }
            ?: uri.lastPathSegment
            ?: "essay-${System.currentTimeMillis()}.jpg"

        // dataUrl carries the full "data:<mime>;base64," prefix, not only the encoded bytes.
        return ImageUploadPayload(
            name = fileName,
            mimeType = mimeType,
            dataUrl = "data:$mimeType;base64,$base64",
        )
    }

    /**
     * Files of 1,500,000 bytes or less pass through untouched. Larger ones are decoded, limited to
     * 2200 px on the longest side and re-encoded as JPEG.
     */
    private fun compressImageForUpload(bytes: ByteArray): ByteArray {
        if (bytes.size <= MaxUploadImageBytes) return bytes

        // If the bytes cannot be decoded as a bitmap, the original bytes are returned as-is.
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return bytes
        val currentMax = maxOf(decoded.width, decoded.height)
        // For example, a 4000x3000 photo has currentMax 4000 and targetMax 2200. The ratio is
        // 0.55, giving 2200x1650, while an image already within 2200 px keeps its size.
        val targetMax = currentMax.coerceAtMost(MaxUploadImageSide)
        val scaled = if (currentMax > targetMax) {
            val ratio = targetMax.toFloat() / currentMax.toFloat()
            // coerceAtLeast(1) keeps extreme aspect ratios valid: 5000x1 scaled by 0.44 would give
            // height 0, which createScaledBitmap rejects.
            val nextWidth = (decoded.width * ratio).toInt().coerceAtLeast(1)
            val nextHeight = (decoded.height * ratio).toInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(decoded, nextWidth, nextHeight, true)
        } else {
            decoded
        }
        val output = ByteArrayOutputStream()
        // Quality steps through 86, 78, 70 and 62, so at most four encodes run. The loop stops at
        // the first result within the byte limit, or at 62 whatever the size.
        var quality = 86
        do {
            output.reset()
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, output)
            if (output.size() <= MaxUploadImageBytes || quality <= 62) break
            quality -= 8
        } while (true)

        // decoded is recycled only when scaling made a separate bitmap, which avoids recycling the
        // same object twice. scaled is recycled only after its bytes are copied out.
        if (scaled !== decoded) {
            decoded.recycle()
        }
        val compressed = output.toByteArray()
        scaled.recycle()
        // The JPEG is used only if it is non-empty and smaller than the original. A result still
        // above the limit at quality 62 is kept as long as it is smaller.
        return compressed.takeIf { it.isNotEmpty() && it.size < bytes.size } ?: bytes
    }

    /**
     * Builds a filesystem-safe name. Suggested "Class 3: Review.docx" gives extension "docx" and
     * stem "Class 3: Review". The stem turns into "Class 3- Review" and then "Class-3--Review", so
     * the result is "Class-3--Review.docx".
     */
    private fun buildExportFileName(
        suggestedFileName: String?,
        absoluteUrl: String,
        mimeType: String,
        fallbackLabel: String,
    ): String {
        // Name fallback order: the trimmed suggested name, then the URL's last path segment
        // without the query, then "essay-export-" plus the lowercased label.
        val initialName = suggestedFileName?.trim()?.takeIf { it.isNotBlank() }
            ?: absoluteUrl.substringAfterLast("/").substringBefore("?").takeIf { it.isNotBlank() }
            ?: "essay-export-${fallbackLabel.lowercase()}"
        // The text after the last dot becomes the lowercased extension. A name with no dot, such
        // as "essay-export-pdf", takes its extension from the MIME type instead.
        val extension = initialName.substringAfterLast('.', "")
            .takeIf { it.isNotBlank() }
            ?.lowercase()
            ?: inferExtensionFromMimeType(mimeType, fallbackLabel)
        val stem = initialName.substringBeforeLast('.', initialName)
        // Illegal path characters and whitespace runs each become "-". Leading or trailing dashes
        // and dots are trimmed, and an emptied stem falls back to the label-based name.
        val safeStem = stem
            .replace(IllegalFileNameCharacters, "-")
            .replace(WhitespaceCharacters, "-")
            .trim('-', '.')
            .ifBlank { "essay-export-${fallbackLabel.lowercase()}" }
        return "$safeStem.$extension"
    }

    /**
     * Used only when the reply has no Content-Type. The extension from the suggested name or the
     * URL decides the type, then the label does.
     */
    private fun inferExportMimeType(
        suggestedFileName: String?,
        absoluteUrl: String,
        fallbackLabel: String,
    ): String {
        // A suggested name without an extension falls through to the URL's last segment, ignoring
        // any query string.
        val fileExtension = suggestedFileName?.substringAfterLast('.', "")?.takeIf { it.isNotBlank() }
            ?: absoluteUrl.substringAfterLast("/").substringBefore("?").substringAfterLast('.', "").takeIf { it.isNotBlank() }
        return when (fileExtension?.lowercase()) {
            "pdf" -> "application/pdf"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "doc" -> "application/msword"
            else -> when {
                // With no recognised extension, the label "PDF" in any case means PDF, and any
                // other label yields the DOCX type.
                fallbackLabel.equals("PDF", ignoreCase = true) -> "application/pdf"
                else -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            }
        }
    }

    /**
     * Order matters here. The DOCX type also contains "word", so the wordprocessingml and
     * openxmlformats checks must run before the msword and word check to avoid mapping it to
     * "doc".
     */
    private fun inferExtensionFromMimeType(
        mimeType: String,
        fallbackLabel: String,
    ): String {
        return when {
            mimeType.contains("pdf", ignoreCase = true) -> "pdf"
            mimeType.contains("wordprocessingml", ignoreCase = true) ||
                mimeType.contains("openxmlformats", ignoreCase = true) ||
                mimeType.contains("document", ignoreCase = true) -> "docx"
            mimeType.contains("msword", ignoreCase = true) ||
                mimeType.contains("word", ignoreCase = true) -> "doc"
            fallbackLabel.equals("PDF", ignoreCase = true) -> "pdf"
            fallbackLabel.equals("DOC", ignoreCase = true) -> "doc"
            else -> "docx"
        }
    }

    /**
     * Blocking call that reads the whole body as a String before checking the status, so an error
     * body can be quoted. A 2xx reply returns the text, or "" when there is no body. Timeouts and
     * connection failures propagate as OkHttp's own IOExceptions, and the methods here call it
     * inside withContext(Dispatchers.IO).
     */
    internal fun execute(request: Request, requestClient: OkHttpClient = client): String {
        requestClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Any non-2xx status throws IOException("HTTP <code>: ...") with the body, or the
                // reason phrase when the body is blank, cut to 320 characters.
                val message = if (body.isBlank()) response.message else body
                throw IOException("HTTP ${response.code}: ${message.take(320)}")
            }
            return body
        }
    }

    companion object {
        /**
         * Every JSON body sent by this class uses this UTF-8 media type.
         */
        internal val JsonMediaType = "application/json; charset=utf-8".toMediaType()
        internal const val androidApkMimeType = "application/vnd.android.package-archive"
        /**
         * Characters replaced by "-" in export file stems.
         */
        private val IllegalFileNameCharacters = Regex("""[\\/:*?"<>|]""")
        private val WhitespaceCharacters = Regex("""\s+""")
        /**
         * Byte size above which an upload image is recompressed, and the target
         * compressImageForUpload's quality loop aims for.
         */
        private const val MaxUploadImageBytes = 1_500_000
        /**
         * Longest side, in pixels, that a recompressed image may keep.
         */
        private const val MaxUploadImageSide = 2200
    }
}
