/*
 * Replacement API server for tests and the start command: JDK HttpServer, JSON through
 * kotlinx.serialization, data in memory; reviews, OCR and prompt building are plain stand-ins
 * derived from the request.
 *
 * Accounts, classes, batches, submissions, exports, memberships and orders are stored for real in
 * the public collections below, which tests may read and change (hold `synchronized(server)` while
 * the server runs). SMS codes go to [StubApiServer.smsOutbox], the console and
 * target/sms-outbox.txt. The server knows no redeem, invite, bind or onboarding code and pays no
 * order: it refuses every code, and an order is paid only when a test sets it so.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.BuildConfig
import com.quadenix.teacher.data.AuthAccount
import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.data.ImageUploadPayload
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.LlmRuntime
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.RuntimeResponse
import com.quadenix.teacher.data.StudentMemoryEvent
import com.quadenix.teacher.data.StudentProfile
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.data.UploadFileRecord
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A stored account: the wire record plus its password, which never goes on the wire. */
class StubAccount(var account: AuthAccount, var password: String)

/** One SMS stand-in message, as written to the outbox. */
data class SmsMessage(val role: String, val phone: String, val purpose: String, val code: String, val sentAt: String)

/** A file the server serves by GET at [url] (uploaded images, exports, the APK). */
class StoredFile(val id: String, val fileName: String, val mimeType: String, val bytes: ByteArray) {
    val url: String get() = "/api/files/$id/${URLEncoder.encode(fileName, Charsets.UTF_8).replace("+", "%20")}"
    fun record() = ExportFileRecord(fileName = fileName, size = bytes.size.toLong(), url = url)
    fun uploadRecord() = UploadFileRecord(fileName = fileName, url = url)
}

/** A 4xx answer: sent as {"error":"<message>"}. */
class ApiError(val status: Int, message: String) : RuntimeException(message)

class StubApiServer(private val requestedPort: Int = 0) {
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    val modelName = "stub-reviewer-1"

    // ---- State (in memory; tests may read and change it) ----
    val accounts = mutableListOf<StubAccount>()
    val smsOutbox = mutableListOf<SmsMessage>()
    var smsOutboxFile = File("target/sms-outbox.txt")
    val classes = mutableListOf<ClassroomRecord>()
    val classStudents = mutableListOf<StudentProfile>()
    val batches = mutableListOf<BatchRecord>()
    val submissions = mutableListOf<SubmissionRecord>()
    val jobs = mutableListOf<JobRecord>()
    /** Review results by submission id; only reviewed submissions have one. */
    val essays = mutableMapOf<String, EssayDetail>()
    /** Teacher and practice reviews still in progress; each poll moves one a step on. */
    val pendingReviews = mutableListOf<PendingReview>()
    val practiceAttempts = mutableListOf<LocalPracticeAttempt>()
    /** Task feedback, kept as memory events of source "practice_feedback". */
    val feedbackEvents = mutableListOf<StudentMemoryEvent>()
    val exportJobs = mutableListOf<ExportJob>()
    val files = mutableMapOf<String, StoredFile>()
    val orders = mutableListOf<PaymentOrder>()
    val adminApis = mutableListOf<StubThirdPartyApi>()
    /** AI model slot name → bound API entry id. */
    val adminSlots = mutableMapOf<String, String>()
    /** Tianditu configurations by teacher id. */
    val tiandituConfigs = mutableMapOf<String, StubTiandituConfig>()

    // ---- Settings tests may change ----
    /** Polls (batch detail, essay detail, submission list, practice attempt list) before a review is done; 0 = at once. */
    var reviewPollsToFinish = 3
    /** Polls of GET /api/exports/jobs/{id} before an export is done; 0 = at once. */
    var exportPollsToFinish = 2
    var latestVersionCode: Int = BuildConfig.VERSION_CODE
    var latestVersionName: String = BuildConfig.VERSION_NAME

    private var http: HttpServer? = null
    private val routes = mutableListOf<Route>()
    private val runTag = Integer.toHexString((System.nanoTime() and 0xffff).toInt())
    private val seq = AtomicInteger()
    private var lastMillis = 0L

    val baseUrl: String
        get() = "http://127.0.0.1:${http?.address?.port ?: error("server not started")}"

    init {
        route("GET", "/api/runtime") { reply(runtime()) }
        route("GET", "/api/files/{id}/{name}") { serveFile(it.param("id")) }
        route("GET", "/api/files/{id}") { serveFile(it.param("id")) }
        authRoutes()
        classRoutes()
        reviewRoutes()
        batchRoutes()
        exportRoutes()
        studentRoutes()
        membershipRoutes()
        demoRoutes()
        adminRoutes()
    }

    fun start(): StubApiServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-api").apply { isDaemon = true } }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun runtime(): RuntimeResponse {
        val teachers = accounts.count { it.account.role == "teacher" }
        val students = accounts.count { it.account.role == "student" }
        return RuntimeResponse(
            status = "ok",
            project = "文鉴替身 API",
            llm = LlmRuntime(model = modelName, baseUrl = http?.let { baseUrl }, temperature = 0.0),
            note = "替身服务已就绪：$teachers 个老师账号、$students 个学生账号、${classes.size} 个班级、${batches.size} 个批次。",
        )
    }

    private fun serveFile(id: String): Reply {
        val file = files[id] ?: throw ApiError(404, "文件不存在。")
        return Reply(200, file.mimeType, file.bytes)
    }

    // ---- Routing ----
    class Call(val method: String, val params: Map<String, String>, val queryParams: Map<String, String>, val body: String) {
        fun param(name: String) = params.getValue(name)
        /** A query parameter, trimmed; null when absent or blank. */
        fun query(name: String) = queryParams[name]?.trim()?.takeIf { it.isNotEmpty() }
    }

    class Reply(val status: Int, val contentType: String, val bytes: ByteArray)

    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Reply)

    internal fun route(method: String, pattern: String, handler: (Call) -> Reply) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    internal inline fun <reified T> reply(value: T, status: Int = 200): Reply =
        Reply(status, JsonType, json.encodeToString(value).toByteArray(Charsets.UTF_8))

    internal inline fun <reified T> Call.read(): T = try {
        json.decodeFromString<T>(body.ifBlank { "{}" })
    } catch (e: IllegalArgumentException) { // SerializationException included
        val missing = Regex("Fields? \\[([^]]*)]").find(e.message.orEmpty())?.groupValues?.get(1)
        throw ApiError(400, if (missing != null) "请求内容不正确：缺少字段 $missing。" else "请求内容不正确。")
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val segments = exchange.requestURI.rawPath.trim('/').split('/').map(::decodePathSegment)
            val query = parseQuery(exchange.requestURI.rawQuery)
            val method = exchange.requestMethod.uppercase()
            val matching = routes.mapNotNull { route -> match(route.segments, segments)?.let { route to it } }
            val (route, params) = matching.firstOrNull { it.first.method == method }
                ?: throw ApiError(if (matching.isEmpty()) 404 else 405, if (matching.isEmpty()) "接口不存在：${exchange.requestURI.path}" else "不支持这个请求方法。")
            synchronized(this) { route.handler(Call(method, params, query, body)) }
        } catch (e: ApiError) {
            errorReply(e.status, e.message.orEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            errorReply(500, "服务器内部错误：${e.javaClass.simpleName}")
        }
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    private fun errorReply(status: Int, message: String): Reply {
        // kotlinx.serialization writes non-ASCII text as raw UTF-8; quotes are swapped out so the
        // message needs no escaping.
        val body = JsonObject(mapOf("error" to JsonPrimitive(message.replace('"', '\'').replace('\\', '/'))))
        return Reply(status, JsonType, json.encodeToString(JsonObject.serializer(), body).toByteArray(Charsets.UTF_8))
    }

    private fun match(pattern: List<String>, segments: List<String>): Map<String, String>? {
        if (pattern.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        pattern.zip(segments).forEach { (p, s) ->
            when {
                p.startsWith("{") -> if (s.isEmpty()) return null else params[p.trim('{', '}')] = s
                p != s -> return null
            }
        }
        return params
    }

    private fun decodePathSegment(raw: String) = URLDecoder.decode(raw.replace("+", "%2B"), Charsets.UTF_8)

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
        URLDecoder.decode(pair.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(pair.substringAfter('=', ""), Charsets.UTF_8)
    }

    // ---- Helpers shared by the areas ----
    /** ISO-8601 UTC of one width; strictly increasing, so string order is time order. */
    internal fun now(): String {
        var millis = System.currentTimeMillis()
        if (millis <= lastMillis) millis = lastMillis + 1
        lastMillis = millis
        return iso(millis)
    }

    internal fun iso(millis: Long): String = IsoFormat.format(Instant.ofEpochMilli(millis))

    internal fun daysFromNow(days: Long): String = iso(System.currentTimeMillis() + days * 86_400_000L)

    internal fun isFuture(value: String?): Boolean =
        value != null && runCatching { Instant.parse(value).isAfter(Instant.now()) }.getOrDefault(false)

    /** ASCII ids, unique within one server run. */
    internal fun newId(prefix: String) = "$prefix-$runTag-${seq.incrementAndGet()}"

    internal fun storeFile(fileName: String, mimeType: String, bytes: ByteArray): StoredFile =
        StoredFile(newId("file"), fileName, mimeType, bytes).also { files[it.id] = it }

    /** The bytes of an upload payload: "data:<mime>;base64,<bytes>" or plain base64. */
    internal fun decodeImage(image: ImageUploadPayload): ByteArray = try {
        Base64.getMimeDecoder().decode(image.dataUrl.substringAfter("base64,", image.dataUrl).trim())
    } catch (e: IllegalArgumentException) {
        throw ApiError(400, "图片 ${image.name} 不是有效的图片数据。")
    }

    companion object {
        const val JsonType = "application/json; charset=utf-8"
        private val IsoFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
    }
}

/** Manual start: prints the base URL and keeps running until the process ends. */
fun main() {
    val server = StubApiServer().start()
    println("Stub API server: ${server.baseUrl}")
    Thread.currentThread().join()
}
