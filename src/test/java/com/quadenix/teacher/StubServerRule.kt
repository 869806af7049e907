package com.quadenix.teacher

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.core.content.FileProvider
import com.quadenix.teacher.data.AuthAccount
import com.quadenix.teacher.data.AuthRegisterRequest
import com.quadenix.teacher.data.AuthSmsSendRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.ImageReviewRequest
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.StudentLocalAccount
import com.quadenix.teacher.data.TeacherLocalAccount
import com.quadenix.teacher.stub.StubApiServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stub API server on this machine and points the app at it (the quadenix.apiBase
 * setting) before the activity starts; the app's stored state starts empty. With running = false
 * the setting points at a port where nothing listens. With signedIn = "teacher" or "student" an
 * account is registered on the server and kept as the app's session, as a login leaves it.
 */
class StubServerRule(private val running: Boolean = true, private val signedIn: String? = null) : ExternalResource() {
    lateinit var server: StubApiServer
    lateinit var account: AuthAccount
    val password = "Passw0rdA"

    override fun before() {
        server = StubApiServer().start()
        System.setProperty("quadenix.apiBase", server.baseUrl)
        if (!running) server.stop()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // FileProvider keeps each authority's folders in a static cache; each test has new folders.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        context.getSharedPreferences("essay_review_auth", Context.MODE_PRIVATE).edit().clear().commit()
        if (signedIn != null) signIn(context, signedIn)
    }

    override fun after() {
        // A view model driven outside Compose leaves snapshot writes whose apply notice waits on the
        // main looper: run it before Robolectric resets the looper, or later Compose tests never idle.
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        if (running) server.stop()
        System.clearProperty("quadenix.apiBase")
    }

    /** The last SMS code the server sent to this phone. */
    fun smsCode(phone: String): String = synchronized(server) { server.smsOutbox.last { it.phone == phone }.code }

    /** Registers the teacher (13800001111) or the student (13900002222, S1001) on the server. */
    fun register(role: String): AuthAccount = runBlocking {
        val repository = EssayApiRepository()
        val phone = if (role == "teacher") "13800001111" else "13900002222"
        repository.sendAuthSms(server.baseUrl, AuthSmsSendRequest(role = role, phone = phone, purpose = "register"))
        repository.registerAccount(
            server.baseUrl,
            AuthRegisterRequest(
                role = role,
                name = if (role == "teacher") "王老师" else "李同学",
                phone = phone,
                password = password,
                smsCode = smsCode(phone),
                subject = if (role == "teacher") "chinese" else null,
                schoolStage = "junior",
                studentId = if (role == "student") "S1001" else null,
            ),
        ).account!!
    }

    private fun signIn(context: Context, role: String) {
        account = register(role)
        val store = LocalAuthStore(context)
        if (role == "teacher") {
            store.saveTeacherServerSession(
                TeacherLocalAccount(
                    id = account.id, name = account.name, phone = account.phone, password = "",
                    subject = account.subject ?: "english", schoolStage = account.schoolStage,
                    teacherMembership = account.teacherMembership,
                ),
            )
        } else {
            store.saveStudentServerSession(
                StudentLocalAccount(
                    id = account.id, name = account.name, studentId = account.studentId ?: account.phone, phone = account.phone,
                    password = "", schoolStage = account.schoolStage, membership = account.membership,
                ),
            )
        }
    }
}

/** Posts one teacher image review, the request the app's submitImageReview sends. */
internal suspend fun EssayApiRepository.postImageReview(baseUrl: String, request: ImageReviewRequest) = execute(
    Request.Builder().url("$baseUrl/api/reviews/from-images")
        .post(Json.encodeToString(ImageReviewRequest.serializer(), request).toRequestBody(EssayApiRepository.JsonMediaType)).build(),
)
