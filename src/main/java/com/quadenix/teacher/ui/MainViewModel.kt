package com.quadenix.teacher.ui

import android.content.ContentResolver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.AuthProfileUpdateRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.StudentMemoryResponse
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackDraft
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.TeacherMembership
import java.io.IOException
import java.util.Locale
import kotlin.math.abs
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
                gradeLevel = student.gradeLevel,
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

    // Classes and roster

    // Review settings and the assignment prompt

    // Batch review and review schedules

    // Exports and the teacher's student history

    // Teacher profile, display settings, app update, admin centre

    // Student practice and AI review

    // Student history and growth

    // Student settings, membership and payment

    fun submitStudentNickname(nickname: String) {
        val accountId = state.currentAccountId ?: return
        val name = nickname.trim()
        if (name.isBlank()) {
            state = state.copy(studentSettingsMessage = "请输入昵称。")
            return
        }
        state = state.copy(isUpdatingStudentProfile = true, studentSettingsMessage = "")
        viewModelScope.launch {
            state = try {
                val account = studentNicknameResponse(accountId, name, state.apiBase).account
                val savedName = account?.name ?: name
                saveStudentProfile(accountId, savedName, state.studentLoginPhone)
                state.copy(isUpdatingStudentProfile = false, studentLoginName = savedName, studentSettingsMessage = "昵称已保存。")
            } catch (error: Exception) {
                state.copy(isUpdatingStudentProfile = false, studentSettingsMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * The phone editor collects the new phone and the current password; the server checks the
     * password before it moves the account.
     */
    fun submitStudentPhoneChange(phone: String, password: String) {
        val accountId = state.currentAccountId ?: return
        val newPhone = phone.trim()
        val message = when {
            !MainlandPhoneRegex.matches(newPhone) -> "请输入 11 位手机号。"
            newPhone == state.studentLoginPhone -> "新手机号与当前手机号相同。"
            password.isBlank() -> "请输入当前密码。"
            else -> null
        }
        if (message != null) {
            state = state.copy(studentSettingsMessage = message)
            return
        }
        state = state.copy(isChangingStudentPhone = true, studentSettingsMessage = "")
        viewModelScope.launch {
            state = try {
                val account = studentPhoneChangeResponse(accountId, newPhone, password, state.apiBase).account
                val savedPhone = account?.phone ?: newPhone
                saveStudentProfile(accountId, state.studentLoginName, savedPhone)
                state.copy(isChangingStudentPhone = false, studentLoginPhone = savedPhone, studentSettingsMessage = "绑定手机已更换。")
            } catch (error: Exception) {
                state.copy(isChangingStudentPhone = false, studentSettingsMessage = friendlyApiError(error))
            }
        }
    }

    // The stored e-mail is kept as it is; the state may not hold it.
    private fun saveStudentProfile(accountId: String, name: String, phone: String) {
        val email = authStore.restoreStudentSession()?.takeIf { it.id == accountId }?.email ?: state.studentLoginEmail
        authStore.updateStudentProfile(accountId, name, email, phone)
    }

    /**
     * avatarUri points at the app's own copy of the picked image, so it outlives the picker grant.
     */
    fun updateStudentAvatar(avatarUri: String) {
        val accountId = state.currentAccountId ?: return
        authStore.updateStudentAvatar(accountId, avatarUri)
        state = state.copy(studentAvatarUri = avatarUri.trim(), studentSettingsMessage = "头像已更新。")
    }

    /**
     * The grade sets the school stage too; the stage goes to the server profile, both stay in the
     * local account.
     */
    fun updateStudentGradeLevel(gradeLevel: String) {
        val accountId = state.currentAccountId ?: return
        val stage = schoolStageFromGradeLevel(gradeLevel, state.schoolStage)
        authStore.updateStudentGrade(accountId, gradeLevel, stage.apiValue)
        state = state.copy(gradeLevel = gradeLevel, schoolStage = stage, studentSettingsMessage = "年级已设为$gradeLevel。")
        viewModelScope.launch {
            try {
                repository.updateAuthProfile(state.apiBase, AuthProfileUpdateRequest(role = "student", accountId = accountId, schoolStage = stage.apiValue))
            } catch (error: Exception) {
                state = state.copy(studentSettingsMessage = friendlyApiError(error))
            }
        }
    }

    fun updateStudentRedeemCode(code: String) {
        state = state.copy(studentRedeemCode = code)
    }

    fun redeemStudentMembershipCode() {
        val accountId = state.currentAccountId ?: return
        val code = state.studentRedeemCode.trim()
        if (code.isBlank() || state.isRedeemingMembershipCode) return
        state = state.copy(isRedeemingMembershipCode = true, studentMembershipMessage = "")
        viewModelScope.launch {
            try {
                // The fragment sends its third argument as the base URL.
                val response = fetchStudentMembershipRedeem(state.studentLookupId, code, state.apiBase, accountId)
                applyStudentMembership(response.membership ?: response.account?.membership ?: state.studentMembership)
                state = state.copy(
                    isRedeemingMembershipCode = false,
                    studentRedeemCode = "",
                    studentMembershipMessage = response.message ?: "兑换成功。",
                )
            } catch (error: Exception) {
                state = state.copy(isRedeemingMembershipCode = false, studentMembershipMessage = friendlyApiError(error))
            }
        }
    }

    fun loadStudentMembershipProducts(forceRefresh: Boolean = false) {
        if (state.isLoadingPaymentProducts) return
        if (!forceRefresh && state.studentPaymentProducts.isNotEmpty()) return
        state = state.copy(isLoadingPaymentProducts = true, studentPaymentMessage = "")
        viewModelScope.launch {
            state = try {
                // The fragment sends its argument as the base URL.
                val products = fetchStudentMembershipProducts(state.apiBase).items.filter { it.visible }
                state.copy(
                    isLoadingPaymentProducts = false,
                    studentPaymentProducts = products,
                    selectedPaymentProductId = state.selectedPaymentProductId?.takeIf { id -> products.any { it.id == id } }
                        ?: products.firstOrNull()?.id,
                    studentPaymentMessage = if (products.isEmpty()) "暂无可购买的会员商品。" else "",
                )
            } catch (error: Exception) {
                state.copy(isLoadingPaymentProducts = false, studentPaymentMessage = friendlyApiError(error))
            }
        }
    }

    fun selectPaymentProduct(productId: String) {
        state = state.copy(selectedPaymentProductId = productId)
    }

    /**
     * A null product id orders the selected product. The order string waits in
     * pendingAlipayLaunch for the screen to hand it to Alipay.
     */
    fun createStudentPaymentOrder(productId: String?) {
        val accountId = state.currentAccountId ?: return
        val chosenId = productId ?: state.selectedPaymentProductId
        if (chosenId.isNullOrBlank()) {
            state = state.copy(studentPaymentMessage = "请先选择会员商品。")
            return
        }
        if (state.isCreatingPaymentOrder) return
        state = state.copy(isCreatingPaymentOrder = true, selectedPaymentProductId = chosenId, studentPaymentMessage = "")
        viewModelScope.launch {
            state = try {
                val response = createStudentPaymentOrderResponse(state.apiBase, accountId, state.studentLookupId, chosenId)
                state.copy(
                    isCreatingPaymentOrder = false,
                    currentPaymentOrder = response.order,
                    pendingAlipayLaunch = AlipayPaymentLaunch(response.order.id, response.orderString),
                    studentPaymentMessage = response.message ?: paymentOrderMessage(response.order),
                )
            } catch (error: Exception) {
                state.copy(isCreatingPaymentOrder = false, studentPaymentMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * Alipay has returned (whatever its answer): the launch is done and the server says whether
     * the order was paid.
     */
    fun finishAlipayPayment(orderId: String) {
        if (state.pendingAlipayLaunch?.orderId == orderId) {
            state = state.copy(pendingAlipayLaunch = null)
        }
        syncStudentPaymentOrder()
    }

    fun syncStudentPaymentOrder() {
        val order = state.currentPaymentOrder
        if (order == null) {
            state = state.copy(studentPaymentMessage = paymentOrderMessage(null))
            return
        }
        if (state.isSyncingPaymentOrder) return
        state = state.copy(isSyncingPaymentOrder = true)
        viewModelScope.launch {
            try {
                val response = syncStudentPaymentOrderResponse(order.id, state.apiBase)
                val membership = response.membership ?: response.account?.membership
                if (membership != null) applyStudentMembership(membership)
                state = state.copy(
                    isSyncingPaymentOrder = false,
                    currentPaymentOrder = response.order,
                    studentPaymentMessage = paymentOrderMessage(response.order),
                )
            } catch (error: Exception) {
                state = state.copy(isSyncingPaymentOrder = false, studentPaymentMessage = friendlyApiError(error))
            }
        }
    }

    // Growth practice (the Growth half of issue 11)

    /**
     * One photo per focus: replace swaps the card's photo, otherwise it is added.
     */
    fun addGrowthPracticeImage(focus: String, image: LocalImageSelection, replace: Boolean) {
        val current = state.growthPracticeImages[focus].orEmpty()
        val next = if (replace) listOf(image) else current + image
        state = state.copy(growthPracticeImages = state.growthPracticeImages + (focus to next))
    }

    fun submitGrowthPracticeFeedback(resolver: ContentResolver, focus: String, instruction: String) {
        val studentId = state.studentLookupId.trim().ifBlank { state.currentAccountId.orEmpty() }
        val images = state.growthPracticeImages[focus].orEmpty()
        if (studentId.isBlank() || state.isSubmittingPracticeFeedback) return
        if (images.isEmpty()) {
            state = state.copy(practiceFeedbackMessage = "请先拍照或从相册选择训练作答。")
            return
        }
        state = state.copy(isSubmittingPracticeFeedback = true, practiceFeedbackMessage = "正在提交训练 ...")
        viewModelScope.launch {
            state = try {
                val response = repository.submitStudentPracticeTaskFeedback(
                    state.apiBase,
                    StudentPracticeTaskFeedbackDraft(
                        subject = state.practiceSubject.reviewLanguage(),
                        schoolStage = state.schoolStage.apiValue,
                        studentId = studentId,
                        studentName = state.studentLoginName.ifBlank { null },
                        practiceFocus = focus,
                        practiceInstruction = instruction,
                        images = images,
                        studentMemory = state.studentMemory?.profile,
                    ),
                    resolver,
                )
                val memory = response.studentMemory?.let { profile ->
                    state.studentMemory?.copy(profile = profile) ?: StudentMemoryResponse(profile = profile)
                } ?: state.studentMemory
                state.copy(
                    isSubmittingPracticeFeedback = false,
                    lastPracticeFeedbackResponse = response,
                    studentMemory = memory,
                    growthPracticeImages = state.growthPracticeImages - focus,
                    practiceFeedbackMessage = response.message?.ifBlank { null } ?: "训练已提交，评价见下方。",
                )
            } catch (error: Exception) {
                state.copy(isSubmittingPracticeFeedback = false, practiceFeedbackMessage = friendlyApiError(error))
            }
        }
    }

    // Landing demo

    companion object {
        fun factory(
            authStore: LocalAuthStore,
            repository: EssayApiRepository = EssayApiRepository(),
        ): ViewModelProvider.Factory = MainViewModelFactory(repository, authStore)
    }
}
