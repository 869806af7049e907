package com.quadenix.teacher.ui

import android.content.ContentResolver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quadenix.teacher.BuildConfig
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.AuthResponse
import com.quadenix.teacher.data.AuthSmsLoginRequest
import com.quadenix.teacher.data.AuthSmsSendRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.StudentLocalAccount
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.TeacherCodeRequest
import com.quadenix.teacher.data.TeacherLocalAccount
import com.quadenix.teacher.data.TeacherMembership
import java.io.IOException
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val AuthSmsButtonCooldownSeconds = 60
/**
 * 240 polls at 5 s each cover 20 minutes.
 */
private const val BACKGROUND_REVIEW_POLL_ATTEMPTS = 240
private const val BACKGROUND_REVIEW_POLL_DELAY_MS = 5000L
private const val CustomPracticePromptId = "custom-practice-prompt"
private const val DEFAULT_REVIEW_FULL_SCORE = "15"
/**
 * 90 polls at 2 s each cover 3 minutes.
 */
private const val EXPORT_JOB_POLL_ATTEMPTS = 90
private const val EXPORT_JOB_POLL_DELAY_MS = 2000L
private const val MAX_BATCH_REVIEW_CONCURRENCY = 6
private const val MAX_BATCH_REVIEW_UPLOAD_CHUNKS_IN_FLIGHT = 3
/**
 * 30 minutes.
 */
private const val PRACTICE_PROMPT_CACHE_MAX_AGE_MS = 1800000L
private const val PracticeAllCategory = "全部"
/**
 * 45 minutes.
 */
private const val REVIEW_QUEUE_LOCK_TTL_MS = 2700000L

/**
 * Captures the value of an "error" string field from JSON text without parsing it.
 */
internal val ApiErrorRegex = Regex("\"error\"\\s*:\\s*\"([^\"]*)\"")
/**
 * Eleven digits, starting with 1 and then 3 to 9.
 */
/**
 * The sample essay images of the landing demo, as drawable names.
 */
internal val DemoImageResources = listOf("brand_login_hero", "login_header_banner")

internal val MainlandPhoneRegex = Regex("^1[3-9]\\d{9}$")

internal val PUBLIC_API_BASE_URL: String
    get() = (System.getProperty("quadenix.apiBase") ?: "https://api.review-service.example/").removeSuffix("/")

// Stored overrides are ignored; the public base is always used.
internal fun normalizeStoredApiBase(value: String): String {
    val normalized = value.trim().removeSuffix("/")
    return if (normalized.isBlank()) PUBLIC_API_BASE_URL else PUBLIC_API_BASE_URL
}

internal fun TeacherSubject.reviewLanguage(): String = when (this) {
    TeacherSubject.Chinese -> "chinese"
    TeacherSubject.English -> "english"
}

// Grades one and two of primary Chinese are scored out of 20, the rest out of 30.
private fun primaryChineseFullScoreForGrade(gradeLevel: String?): String {
    // The \b stops "grade 12" or "g10" from counting as grade one or two; "grade 2" gives "20",
    // "grade 4" gives "30".
    val lowerGrades = Regex("一年级|二年级|小[一二12]|[12]\\s*年级|grade\\s*[12]\\b|g[12]\\b", RegexOption.IGNORE_CASE)
    return if (lowerGrades.containsMatchIn(gradeLevel.orEmpty())) "20" else "30"
}

internal fun TeacherSubject.defaultReviewFullScore(
    stage: SchoolStage = SchoolStage.Junior,
    gradeLevel: String? = null,
): String = when (this) {
    TeacherSubject.Chinese -> when (stage) {
        SchoolStage.Primary -> primaryChineseFullScoreForGrade(gradeLevel)
        SchoolStage.Senior -> "60"
        SchoolStage.Junior -> "50"
    }
    // Senior English defaults to 25; every other English stage defaults to 15.
    TeacherSubject.English -> if (stage == SchoolStage.Senior) "25" else "15"
}

internal fun TeacherSubject.defaultReviewSettingsMessage(stage: SchoolStage = SchoolStage.Junior): String = when (this) {
    TeacherSubject.Chinese -> if (stage == SchoolStage.Primary) {
        "先填写小学语文作文题目，按需上传题图并生成语文作文评分提示词；一二年级默认 20 分，三至六年级默认 30 分。"
    } else {
        "先填写${stage.label}语文作文题目，按需上传题图并生成语文作文评分提示词，默认满分 ${defaultReviewFullScore(stage)} 分。"
    }
    TeacherSubject.English -> if (stage == SchoolStage.Senior) {
        "先填写高中英语作文题目，按需上传题图并生成高考英语评分提示词；默认 25 分，应用文小作文可手动改为 15 分。"
    } else {
        "先填写初中英语作文题目，按需上传题图并生成英语作文评分提示词，默认满分 15 分。"
    }
}

/**
 * Picks the entry whose scale is nearest; on a tie minBy returns the first entry in declaration
 * order.
 */
private fun Float.toFontSizePreference(): FontSizePreference =
    FontSizePreference.entries.minBy { abs(it.scale - this) }

private fun Float.toLayoutDensityPreference(): LayoutDensityPreference =
    LayoutDensityPreference.entries.minBy { abs(it.scale - this) }

/**
 * The name match trims and ignores case; unknown names fall back to Standard.
 */
private fun String.toFontSizePreference(): FontSizePreference =
    FontSizePreference.entries.firstOrNull { it.name.equals(trim(), ignoreCase = true) } ?: FontSizePreference.Standard

private fun String.toLayoutDensityPreference(): LayoutDensityPreference =
    LayoutDensityPreference.entries.firstOrNull { it.name.equals(trim(), ignoreCase = true) } ?: LayoutDensityPreference.Standard

/**
 * A Chinese review costs two learning points and an English review costs one.
 */
fun learningPointCostForSubject(subject: TeacherSubject): Int = if (subject == TeacherSubject.Chinese) 2 else 1

fun studentMembershipSummary(membership: AuthMembership?): String {
    if (membership == null) return "基础版"
    return "剩余 ${membership.learningPoints} 点"
}

fun studentMembershipDetail(membership: AuthMembership?): String {
    if (membership == null) return "注册学生账号后赠送 10 个文点和 2 周试用期。"
    // take(10) keeps the first ten characters, e.g. the date part of a yyyy-MM-ddTHH:mm:ss value.
    // An active membership is shown before a trial, and a blank date moves on to the next case.
    val memberUntil = membership.memberEndsAt?.take(10).orEmpty()
    val trialUntil = membership.trialEndsAt?.take(10).orEmpty()
    val validityText = when {
        membership.memberActive && memberUntil.isNotBlank() -> "会员有效至 $memberUntil"
        membership.trialActive && trialUntil.isNotBlank() -> "试用期至 $trialUntil"
        else -> "会员权益已结束"
    }
    return "${studentMembershipSummary(membership)} · $validityText"
}

fun teacherMembershipSummary(membership: TeacherMembership?): String {
    if (membership == null) return "内测额度未同步"
    return "剩余 ${membership.reviewCredits} 篇"
}

fun teacherMembershipDetail(membership: TeacherMembership?): String {
    if (membership == null) return "内测老师账号注册后赠送 30 天教师会员和 300 篇批改额度。"
    val memberUntil = membership.memberEndsAt?.take(10).orEmpty()
    val trialUntil = membership.trialEndsAt?.take(10).orEmpty()
    val validityText = when {
        membership.memberActive && memberUntil.isNotBlank() -> "教师会员有效至 $memberUntil"
        membership.trialActive && trialUntil.isNotBlank() -> "内测试用至 $trialUntil"
        else -> "内测试用已结束"
    }
    return "${teacherMembershipSummary(membership)} · $validityText"
}

fun paymentOrderMessage(order: PaymentOrder?): String {
    return when (order?.status) {
        "paid" -> "支付已到账，权益正在发放。"
        "paying", "created" -> "订单等待支付确认。"
        "fulfilled" -> "支付成功，会员权益已发放。"
        "failed" -> order?.failureReason ?: "订单支付失败。"
        "closed" -> "订单已关闭。"
        else -> "暂无支付订单。"
    }
}

/**
 * Locale.ROOT keeps lowercasing independent of the device language. Blank or unknown values map to
 * Junior.
 */
internal fun String.toSchoolStage(): SchoolStage = when (trim().lowercase(Locale.ROOT)) {
    "high", "senior", "高中", "gaokao" -> SchoolStage.Senior
    "primary", "primary_school", "小学", "elementary", "xiaoxue" -> SchoolStage.Primary
    else -> SchoolStage.Junior
}

internal fun schoolStageFromGradeLevel(value: String, fallback: SchoolStage): SchoolStage {
    val text = value
    return when {
        // The first match wins, so text that names more than one stage resolves to the earliest
        // check: senior, then junior, then primary. Text with no marker keeps the fallback.
        text.contains(Regex("高[一二三123]|高中|高考|grade\\s*1[0-2]|g1[0-2]", RegexOption.IGNORE_CASE)) -> SchoolStage.Senior
        text.contains(Regex("初[一二三123]|七年级|八年级|九年级|中考|grade\\s*[7-9]|g[7-9]", RegexOption.IGNORE_CASE)) -> SchoolStage.Junior
        text.contains(Regex("小[一二三四五六123456]|[一二三四五六123456]\\s*年级|小学|grade\\s*[1-6]\\b|g[1-6]\\b", RegexOption.IGNORE_CASE)) -> SchoolStage.Primary
        else -> fallback
    }
}

/**
 * Joins the prompt and every context field with newlines so the keyword checks see all of them. A
 * null context leaves just the prompt.
 */
private fun practiceTaskText(context: AssignmentContext?, promptText: String): String {
    return buildString {
        append(promptText)
        context?.let {
            append('\n')
            append(it.normalizedTitle)
            append('\n')
            append(it.taskSummary)
            append('\n')
            append(it.promptOcrText)
            append('\n')
            append(it.generatedPrompt)
            append('\n')
            append(it.constraints.wordCountHint.orEmpty())
            append('\n')
            append(it.constraints.format.orEmpty())
            append('\n')
            append(it.requirements.joinToString("\n"))
        }
    }
}

internal fun inferPracticeWritingTaskType(
    subject: TeacherSubject,
    stage: SchoolStage,
    context: AssignmentContext?,
    promptText: String,
): String? {
    // Only senior English separates task types; every other subject and stage gets null.
    if (subject != TeacherSubject.English || stage != SchoolStage.Senior) return null
    // Lowercasing lets the English keywords match in any case; Chinese text is unchanged.
    val text = practiceTaskText(context, promptText).lowercase(Locale.ROOT)
    return when {
        // Continuation is checked before summary, so text that mentions both is treated as
        // continuation. Anything else counts as practical writing.
        text.contains(Regex("读后续写|续写词数|paragraph\\s*1|paragraph\\s*2|continuation")) -> "continuation_writing"
        text.contains(Regex("概要写作|概要|summary writing|write a summary|summarize")) -> "summary_writing"
        else -> "practical_writing"
    }
}

internal fun inferPracticeFullScore(
    subject: TeacherSubject,
    stage: SchoolStage,
    context: AssignmentContext?,
    promptText: String,
    gradeLevel: String? = null,
): Int {
    return when (subject) {
        TeacherSubject.Chinese -> when (stage) {
            // With no grade level given, the task text is scanned for grade markers instead.
            SchoolStage.Primary -> primaryChineseFullScoreForGrade(gradeLevel ?: practiceTaskText(context, promptText)).toInt()
            SchoolStage.Senior -> 60
            SchoolStage.Junior -> 50
        }
        TeacherSubject.English -> {
            if (stage == SchoolStage.Senior) {
                when (inferPracticeWritingTaskType(subject, stage, context, promptText)) {
                    "continuation_writing", "summary_writing" -> 25
                    else -> 15
                }
            } else {
                15
            }
        }
    }
}

internal fun defaultPracticeCategory(subject: TeacherSubject, stage: SchoolStage = SchoolStage.Junior): String {
    return PracticeAllCategory
}

internal fun practicePromptCategoryForState(
    prompt: PracticePrompt,
    subject: TeacherSubject,
    stage: SchoolStage,
): String {
    val explicitCategory = prompt.category?.trim().orEmpty()
    if (subject == TeacherSubject.English && stage == SchoolStage.Senior) {
        val taskType = prompt.writingTaskType.orEmpty()
        return when {
            // Any of these markers, or a stored full score of 25, puts a senior English prompt in
            // the 25-point group; all other explicit categories collapse to the 15-point group.
            explicitCategory.contains("大作文") || explicitCategory.contains("读后续写") ||
                explicitCategory.contains("续写") || explicitCategory.contains("概要") ||
                taskType == "continuation_writing" || taskType == "summary_writing" ||
                prompt.fullScore == 25 -> "大作文（25分）"
            else -> "小作文（15分）"
        }
    }
    return explicitCategory.ifBlank { defaultPracticeCategory(subject, stage) }
}

internal fun inferPracticeCategoryLabel(
    subject: TeacherSubject,
    stage: SchoolStage,
    context: AssignmentContext?,
    promptText: String,
): String {
    return when (subject) {
        TeacherSubject.Chinese -> {
            val text = practiceTaskText(context, promptText)
            when {
                // The primary checks run in order and the first hit decides, e.g. a prompt
                // mentioning both 图片 and 日记 becomes 看图写话.
                stage == SchoolStage.Primary && text.contains(Regex("看图写话|看图|图画|图片|观察.{0,8}图")) -> "看图写话"
                stage == SchoolStage.Primary && text.contains(Regex("留言条|通知|书信|信件|便条|请假条|日记|倡议|邀请|应用文")) -> "应用文"
                stage == SchoolStage.Primary && text.contains(Regex("童话|想象|幻想|假如|未来|奇妙|编.{0,8}故事|续编")) -> "想象作文"
                stage == SchoolStage.Primary && text.contains(Regex("写人|人物|朋友|同学|老师|家人|妈妈|爸爸|爷爷|奶奶|榜样|印象深刻的人")) -> "写人作文"
                stage == SchoolStage.Primary && text.contains(Regex("记事|事情|经历|难忘|一次|活动|游记|成长|发生")) -> "记事作文"
                stage == SchoolStage.Primary && text.contains(Regex("写话|说话|补充完整|句子|几句话|一段话")) -> "写话表达"
                stage == SchoolStage.Primary -> "其他习作"
                text.contains(Regex("材料|阅读下面|自拟题目")) -> "材料作文"
                // Two or more ASCII or full-width underscores mark a blank left in the title.
                text.contains(Regex("半命题|补全题目|[_＿]{2,}")) -> "半命题作文"
                text.contains(Regex("话题|围绕")) -> "话题作文"
                else -> "命题作文"
            }
        }
        TeacherSubject.English -> {
            when (inferPracticeWritingTaskType(subject, stage, context, promptText)) {
                "continuation_writing", "summary_writing" -> "大作文（25分）"
                else -> "小作文（15分）"
            }
        }
    }
}

internal fun practicePromptDisplayTitle(prompt: PracticePrompt): String {
    val source = prompt.source?.trim().orEmpty()
    val rawTitle = prompt.title.trim()
    val promptTitle = prompt.promptText
        .lineSequence()
        .map { it.trim() }
        .firstOrNull { it.isNotBlank() }
        ?.take(54)
    return when {
        // A title identical to the source is treated as if no title were set.
        rawTitle.isNotBlank() && !rawTitle.equals(source, ignoreCase = true) -> rawTitle
        !promptTitle.isNullOrBlank() -> promptTitle
        source.isNotBlank() -> source
        else -> "作文练习题"
    }
}

private fun defaultStudents(): List<StudentSubmissionDraft> = emptyList()

internal fun formatBytes(bytes: Long): String {
    return when {
        // Locale.US keeps a dot as the decimal separator: 1536 gives "1.5 KB" and 1048576 gives
        // "1.0 MB".
        bytes >= 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / 1024.0 / 1024.0)
        bytes >= 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        else -> "$bytes B"
    }
}

class MainViewModel(
    internal val repository: EssayApiRepository,
    internal val authStore: LocalAuthStore,
) : ViewModel() {
    var state by mutableStateOf(AppUiState())
        internal set

    init {
        // Display preferences, the API base and the signed-in account come back from the store.
        val fontPreference = authStore.restoreFontSizePreference().toFontSizePreference()
        val layoutPreference = authStore.restoreLayoutDensityPreference().toLayoutDensityPreference()
        state = state.copy(
            apiBase = normalizeStoredApiBase(authStore.restoreApiBase()),
            fontSizePreference = fontPreference,
            layoutDensityPreference = layoutPreference,
            fontScale = authStore.restoreFontScale() ?: fontPreference.scale,
            layoutDensityScale = authStore.restoreLayoutDensityScale() ?: layoutPreference.scale,
            rosterOcrConfig = authStore.restoreRosterOcrConfig(),
        )
        restoreSession()
        probeRuntime()
    }

    private fun restoreSession() {
        authStore.restoreTeacherSession()?.let { teacher ->
            val subject = TeacherSubject.entries.firstOrNull { it.reviewLanguage() == teacher.subject } ?: TeacherSubject.English
            state = state.copy(
                appRole = AppRole.Teacher,
                currentAccountId = teacher.id,
                teacherId = teacher.id,
                teacherLoginName = teacher.name,
                teacherLoginPhone = teacher.phone,
                teacherSubject = subject,
                language = subject.reviewLanguage(),
                schoolStage = teacher.schoolStage.toSchoolStage(),
                teacherMembership = teacher.teacherMembership,
            )
            return
        }
        authStore.restoreStudentSession()?.let { student ->
            state = state.copy(
                appRole = AppRole.Student,
                currentAccountId = student.id,
                studentLoginName = student.name,
                studentLoginPhone = student.phone,
                studentLookupId = student.studentId,
                studentAvatarUri = student.avatarUri,
                schoolStage = student.schoolStage.toSchoolStage(),
                studentMembership = student.membership,
                membershipInfo = studentMembershipDetail(student.membership),
                localPracticeAttempts = authStore.restorePracticeAttempts(student.studentId),
            )
        }
    }

    fun probeRuntime() {
        state = state.copy(isLoadingRuntime = true)
        viewModelScope.launch {
            state = try {
                val runtime = repository.probeRuntime(state.apiBase)
                val ready = runtime.status.equals("ok", ignoreCase = true)
                state.copy(
                    isLoadingRuntime = false,
                    isApiReady = ready,
                    runtimeLevel = if (ready) RuntimeLevel.Ok else RuntimeLevel.Warning,
                    runtimeLabel = runtime.project?.takeIf { it.isNotBlank() } ?: if (ready) "服务可用" else "服务未就绪",
                    runtimeModel = runtime.llm?.model?.takeIf { it.isNotBlank() } ?: "未知模型",
                    runtimeNote = runtime.note.orEmpty(),
                )
            } catch (error: Exception) {
                state.copy(
                    isLoadingRuntime = false,
                    isApiReady = false,
                    runtimeLevel = RuntimeLevel.Error,
                    runtimeLabel = "服务离线",
                    runtimeModel = "未连接",
                    runtimeNote = friendlyApiError(error),
                )
            }
        }
    }

    /**
     * The server's own {"error": "..."} text when there is one, else the failure's message.
     */
    internal fun friendlyApiError(error: Throwable): String {
        val message = error.message.orEmpty()
        ApiErrorRegex.find(message)?.let { return it.groupValues[1] }
        return when {
            error is IOException && !message.startsWith("HTTP") && !message.contains('。') -> "无法连接服务器，请检查网络后重试。"
            message.isNotBlank() -> message
            else -> "请求失败，请稍后重试。"
        }
    }

    // Navigation and workspace

    fun selectTeacherTab(tab: TeacherTab) {
        state = state.copy(teacherTab = tab)
    }

    fun selectStudentTab(tab: StudentTab) {
        state = state.copy(studentTab = tab)
    }

    fun enterTeacherWorkspace(subject: TeacherSubject) {
        state = state.copy(
            appRole = AppRole.Teacher,
            hasEnteredWorkspace = true,
            teacherSubject = subject,
            language = subject.reviewLanguage(),
        )
    }

    fun enterStudentWorkspace() {
        state = state.copy(appRole = AppRole.Student, hasEnteredWorkspace = true)
    }

    internal fun applyTeacherMembership(membership: TeacherMembership?) {
        state.currentAccountId?.let { authStore.updateTeacherMembership(it, membership) }
        state = state.copy(teacherMembership = membership)
    }

    internal fun applyStudentMembership(membership: AuthMembership?) {
        state.currentAccountId?.let { authStore.updateStudentMembership(it, membership) }
        state = state.copy(studentMembership = membership, membershipInfo = studentMembershipDetail(membership))
    }

    // Accounts: login, register, SMS codes, password reset, logout

    private var authSmsCooldownJob: Job? = null

    fun openTeacherLoginPage() {
        state = state.copy(teacherAuthPage = TeacherAuthPage.Login, authMessage = "", authSmsCode = "")
    }

    fun openTeacherRegisterPage() {
        state = state.copy(teacherAuthPage = TeacherAuthPage.Register, authMessage = "", authSmsCode = "")
    }

    fun openTeacherForgotPasswordPage() {
        state = state.copy(teacherAuthPage = TeacherAuthPage.Forgot, authMessage = "", authSmsCode = "", teacherLoginPassword = "")
    }

    fun updateTeacherLoginName(name: String) {
        state = state.copy(teacherLoginName = name)
    }

    fun updateTeacherLoginPhone(phone: String) {
        state = state.copy(teacherLoginPhone = phone)
    }

    fun updateTeacherLoginPassword(password: String) {
        state = state.copy(teacherLoginPassword = password)
    }

    fun updateTeacherInviteCode(code: String) {
        state = state.copy(teacherInviteCode = code)
    }

    fun updateAuthSmsCode(code: String) {
        state = state.copy(authSmsCode = code)
    }

    fun setStudentAuthMode(mode: AuthMode) {
        state = state.copy(studentAuthMode = mode, authMessage = "", authSmsCode = "")
    }

    fun updateStudentLoginName(name: String) {
        state = state.copy(studentLoginName = name)
    }

    fun updateStudentLoginPassword(password: String) {
        state = state.copy(studentLoginPassword = password)
    }

    fun updateStudentLoginPhone(phone: String) {
        state = state.copy(studentLoginPhone = phone)
    }

    fun updateStudentLookupId(lookupId: String) {
        state = state.copy(studentLookupId = lookupId)
    }

    fun sendTeacherAuthSms() {
        val purpose = when (state.teacherAuthPage) {
            TeacherAuthPage.Login -> "login"
            TeacherAuthPage.Register -> "register"
            TeacherAuthPage.Forgot -> "reset_password"
        }
        sendAuthSms("teacher", state.teacherLoginPhone.trim(), purpose)
    }

    fun sendStudentAuthSms() {
        val purpose = when (state.studentAuthMode) {
            AuthMode.Login -> "login"
            AuthMode.Register -> "register"
            AuthMode.Forgot -> "reset_password"
        }
        sendAuthSms("student", state.studentLoginPhone.trim(), purpose)
    }

    /** Sends a sign-in code to a valid phone, then counts the button down for the server's cooldown. */
    private fun sendAuthSms(role: String, phone: String, purpose: String) {
        if (!MainlandPhoneRegex.matches(phone)) {
            state = state.copy(authMessage = "请输入正确的手机号。")
            return
        }
        state = state.copy(isSendingAuthSms = true, authMessage = "")
        viewModelScope.launch {
            try {
                val response = repository.sendAuthSms(state.apiBase, AuthSmsSendRequest(role, phone, purpose, authStore.getOrCreateDeviceId()))
                state = state.copy(isSendingAuthSms = false, authMessage = response.message ?: "验证码已发送。")
                startAuthSmsCooldown(response.retryAfterSeconds ?: response.cooldownSeconds.takeIf { it > 0 } ?: AuthSmsButtonCooldownSeconds)
            } catch (error: Exception) {
                state = state.copy(isSendingAuthSms = false, authMessage = friendlyApiError(error))
            }
        }
    }

    private fun startAuthSmsCooldown(seconds: Int) {
        authSmsCooldownJob?.cancel()
        authSmsCooldownJob = viewModelScope.launch {
            for (left in seconds downTo 1) {
                state = state.copy(authSmsCooldownSeconds = left)
                delay(1000L)
            }
            state = state.copy(authSmsCooldownSeconds = 0)
        }
    }

    /** The teacher page's one button: log in, register or reset the password. */
    fun submitTeacherAuth() {
        when (state.teacherAuthPage) {
            TeacherAuthPage.Login -> loginTeacher()
            TeacherAuthPage.Register -> runAuth(state.teacherLoginPhone) { snapshot, phone ->
                val response = teacherRegisterResponse(snapshot.teacherLoginName.trim(), phone, snapshot, snapshot.apiBase)
                completeTeacherSignIn(response)
            }
            TeacherAuthPage.Forgot -> runAuth(state.teacherLoginPhone) { snapshot, phone ->
                val response = teacherPasswordResetResponse(phone, snapshot, snapshot.apiBase)
                state = state.copy(
                    teacherAuthPage = TeacherAuthPage.Login,
                    teacherLoginPassword = "",
                    authSmsCode = "",
                    authMessage = response.message ?: "密码已重置，请用新密码登录。",
                )
            }
        }
    }

    /** Logs in with the phone and password (the bound phone's password). */
    fun loginTeacher() {
        runAuth(state.teacherLoginPhone) { snapshot, phone ->
            completeTeacherSignIn(teacherLoginResponse(phone, snapshot, snapshot.apiBase))
        }
    }

    /** Logs in with the bound phone and the SMS code sent to it instead of the password. */
    fun loginTeacherWithBoundedSms() {
        runAuth(state.teacherLoginPhone) { snapshot, phone ->
            completeTeacherSignIn(repository.loginAccountWithSms(snapshot.apiBase, AuthSmsLoginRequest("teacher", phone, snapshot.authSmsCode.trim())))
        }
    }

    /** Binds the code in the code field to the teacher account of this phone. */
    fun bindTeacherCode() {
        runAuth(state.teacherLoginPhone) { snapshot, phone ->
            val response = repository.bindTeacherCode(snapshot.apiBase, TeacherCodeRequest(phone = phone, code = snapshot.teacherInviteCode.trim()))
            state = state.copy(teacherInviteCode = "", authMessage = response.message ?: "绑定成功。")
        }
    }

    /** Redeems the code in the code field as an onboarding code for the teacher account of this phone. */
    fun redeemTeacherOnboardingCode() {
        runAuth(state.teacherLoginPhone) { snapshot, phone ->
            val response = repository.redeemTeacherOnboardingCode(snapshot.apiBase, TeacherCodeRequest(phone = phone, code = snapshot.teacherInviteCode.trim()))
            state = state.copy(teacherInviteCode = "", authMessage = response.message ?: "开通码已兑换。")
        }
    }

    /** The student channel of the landing: the student login form. */
    fun goStudentPrivateChannel() {
        state = state.copy(appRole = AppRole.Student, studentAuthMode = AuthMode.Login, authMessage = "")
    }

    /** The student form's one button: log in, register or reset the password. */
    fun submitStudentAuth() {
        when (state.studentAuthMode) {
            // Students log in with their student number or phone, so only the other modes need a phone.
            AuthMode.Login -> runAuth(state.studentLoginPhone, phoneOnly = false) { snapshot, identifier ->
                completeStudentSignIn(studentLoginResponse(identifier, snapshot, snapshot.apiBase))
            }
            AuthMode.Register -> runAuth(state.studentLoginPhone) { snapshot, _ ->
                completeStudentSignIn(studentRegisterResponse(snapshot, snapshot.apiBase))
            }
            AuthMode.Forgot -> runAuth(state.studentLoginPhone) { snapshot, phone ->
                val response = submitStudentAuthResponse(phone, snapshot, snapshot.apiBase)
                state = state.copy(
                    studentAuthMode = AuthMode.Login,
                    studentLoginPassword = "",
                    authSmsCode = "",
                    authMessage = response.message ?: "密码已重置，请用新密码登录。",
                )
            }
        }
    }

    /**
     * Refuses a phone that is not a mainland mobile number before any call, then runs the call on a
     * snapshot of the state and shows the server's error when it fails.
     */
    private fun runAuth(identifier: String, phoneOnly: Boolean = true, call: suspend (AppUiState, String) -> Unit) {
        val value = identifier.trim()
        if (phoneOnly && !MainlandPhoneRegex.matches(value)) {
            state = state.copy(authMessage = "请输入正确的手机号。")
            return
        }
        val snapshot = state
        state = state.copy(authMessage = "正在提交…")
        viewModelScope.launch {
            try {
                call(snapshot, value)
            } catch (error: Exception) {
                state = state.copy(authMessage = friendlyApiError(error))
            }
        }
    }

    private fun completeTeacherSignIn(response: AuthResponse) {
        val account = response.account ?: throw IOException("服务器没有返回账号。")
        authStore.saveTeacherServerSession(
            TeacherLocalAccount(
                id = account.id,
                name = account.name,
                email = account.email.orEmpty(),
                phone = account.phone,
                password = "",
                subject = account.subject ?: TeacherSubject.English.reviewLanguage(),
                schoolStage = account.schoolStage,
                teacherMembership = account.teacherMembership,
            ),
        )
        state = state.copy(teacherLoginPassword = "", authSmsCode = "", authMessage = response.message.orEmpty())
        restoreSession()
        applyTeacherMembership(account.teacherMembership)
        enterTeacherWorkspace(state.teacherSubject)
    }

    private fun completeStudentSignIn(response: AuthResponse) {
        val account = response.account ?: throw IOException("服务器没有返回账号。")
        authStore.saveStudentServerSession(
            StudentLocalAccount(
                id = account.id,
                name = account.name,
                studentId = account.studentId ?: account.phone,
                email = account.email.orEmpty(),
                phone = account.phone,
                password = "",
                schoolStage = account.schoolStage,
                membership = account.membership,
            ),
        )
        state = state.copy(studentLoginPassword = "", authSmsCode = "", authMessage = response.message.orEmpty())
        restoreSession()
        applyStudentMembership(account.membership)
        enterStudentWorkspace()
    }

    /** Drops the session and every signed-in detail; the display settings and the runtime status stay. */
    fun logout() {
        authSmsCooldownJob?.cancel()
        authStore.clearSession()
        val previous = state
        state = AppUiState(
            appRole = previous.appRole,
            fontSizePreference = previous.fontSizePreference,
            layoutDensityPreference = previous.layoutDensityPreference,
            fontScale = previous.fontScale,
            layoutDensityScale = previous.layoutDensityScale,
            apiBase = previous.apiBase,
            runtimeLabel = previous.runtimeLabel,
            runtimeLevel = previous.runtimeLevel,
            runtimeModel = previous.runtimeModel,
            runtimeNote = previous.runtimeNote,
            isApiReady = previous.isApiReady,
            isLoadingRuntime = previous.isLoadingRuntime,
            rosterOcrConfig = previous.rosterOcrConfig,
        )
    }

    // Classes and roster

    // Review settings and the assignment prompt

    // Batch review and review schedules

    // Exports and the teacher's student history

    // Teacher profile, display settings, app update, admin centre

    // Student practice and AI review

    // Student history and growth

    // Student settings, membership and payment

    // Landing demo

    /** Opens the demo block of the landing. */
    fun experienceAnalysis() {
        state = state.copy(isDemoVisible = true)
    }

    fun selectDemoEssayType(type: String) {
        state = state.copy(demoEssayType = type, demoReviewResult = null)
    }

    /** Picks one of the sample essay images that ship with the app. */
    fun selectDemoImage(index: Int) {
        val resource = DemoImageResources[index]
        state = state.copy(
            demoImage = LocalImageSelection("android.resource://${BuildConfig.APPLICATION_ID}/drawable/$resource", "示例作文 ${index + 1}.png", "image/png", null),
            demoReviewResult = null,
            demoMessage = "已选择示例作文 ${index + 1}。",
        )
    }

    /** A photo the visitor took for the demo. */
    fun selectDemoPhoto(image: LocalImageSelection) {
        state = state.copy(demoImage = image, demoReviewResult = null, demoMessage = "已拍摄作文照片。")
    }

    /** Asks the screen to request the camera permission for a demo photo. */
    fun requestDemoCameraPermission() {
        state = state.copy(demoCameraPermissionRequest = state.demoCameraPermissionRequest + 1)
    }

    /** Asks the landing to move focus to its login phone field. */
    fun requestLoginFocus() {
        state = state.copy(loginFocusRequest = state.loginFocusRequest + 1)
    }

    fun analyzeDemoPicture(resolver: ContentResolver) {
        val image = state.demoImage
        if (image == null) {
            state = state.copy(demoMessage = "请先选择一张示例作文图片或拍照。")
            return
        }
        val language = if (state.demoEssayType.contains("英语")) TeacherSubject.English.reviewLanguage() else TeacherSubject.Chinese.reviewLanguage()
        state = state.copy(isAnalyzingDemo = true, demoMessage = "正在分析…", demoReviewResult = null)
        viewModelScope.launch {
            state = try {
                val response = repository.submitDemoImageReview(state.apiBase, language, state.demoEssayType, image, resolver)
                state.copy(isAnalyzingDemo = false, demoReviewResult = response.reviewResult, demoMessage = response.message ?: "体验分析完成。")
            } catch (error: Exception) {
                state.copy(isAnalyzingDemo = false, demoMessage = friendlyApiError(error))
            }
        }
    }

    /** Unlocking the full report and its export needs a student account: the student login, with the way to the products. */
    fun openStudentExportPricing() {
        state = state.copy(
            appRole = AppRole.Student,
            studentAuthMode = AuthMode.Login,
            authMessage = "登录或注册学生账号后，可在会员中心选择套餐，解锁完整报告和导出。",
        )
    }

    companion object {
        fun factory(
            authStore: LocalAuthStore,
            repository: EssayApiRepository = EssayApiRepository(),
        ): ViewModelProvider.Factory = MainViewModelFactory(repository, authStore)
    }
}
