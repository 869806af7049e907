package com.quadenix.teacher.ui

import android.content.ContentResolver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.AssignmentContextDraft
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.StudentMemoryResponse
import com.quadenix.teacher.data.StudentProfile
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackDraft
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.data.TeacherMembership
import com.quadenix.teacher.data.TeacherPreferences
import java.io.IOException
import java.time.Instant
import java.util.UUID
import java.util.Locale
import kotlin.math.abs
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
internal val MainlandPhoneRegex = Regex("^1[3-9]\\d{9}$")

internal val PUBLIC_API_BASE_URL: String
    get() = (System.getProperty("quadenix.apiBase") ?: "https://api.review-service.example/").removeSuffix("/")

// Stored overrides are ignored; the public base is always used.
internal fun normalizeStoredApiBase(value: String): String {
    val normalized = value.trim().removeSuffix("/")
    return if (normalized.isBlank()) PUBLIC_API_BASE_URL else PUBLIC_API_BASE_URL
}

@JvmName("reviewLanguageOf")
internal fun reviewLanguage(subject: TeacherSubject): String = subject.reviewLanguage()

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

    // Classes and roster

    // Review settings and the assignment prompt

    // Batch review and review schedules

    // Exports and the teacher's student history

    // Teacher profile, display settings, app update, admin centre

    // Student practice and AI review

    /** The student id practice and memory calls go by: the bound student number, else the account. */
    private fun practiceStudentId(): String = state.studentLookupId.trim().ifBlank { state.currentAccountId.orEmpty() }

    private fun practicePreferences(subject: TeacherSubject, prompt: PracticePrompt? = null): TeacherPreferences = TeacherPreferences(
        subject = subject.reviewLanguage(),
        schoolStage = state.schoolStage.apiValue,
        gradeLevel = state.gradeLevel.ifBlank { null },
        fullScore = prompt?.fullScore ?: inferPracticeFullScore(subject, state.schoolStage, state.customPracticeAssignmentContext, prompt?.promptText.orEmpty(), state.gradeLevel.ifBlank { null }),
    )

    fun selectPracticeSubject(subject: TeacherSubject) {
        state = state.copy(
            practiceSubject = subject,
            practicePrompts = emptyList(),
            selectedPracticeCategory = defaultPracticeCategory(subject, state.schoolStage),
            selectedPracticePromptId = null,
            practiceDraft = state.practiceDraft.copy(promptId = null),
            customPracticeAssignmentContext = null,
        )
        refreshPracticePrompts(forceRefresh = false)
        loadStudentHistory()
        loadStudentMemory()
    }

    /** The prompt bank of the practice subject and stage: a cache younger than PRACTICE_PROMPT_CACHE_MAX_AGE_MS unless forced. */
    fun refreshPracticePrompts(forceRefresh: Boolean = true) {
        val subject = state.practiceSubject
        val stage = state.schoolStage
        val cacheKey = "${subject.reviewLanguage()}:${stage.apiValue}"
        if (!forceRefresh) {
            authStore.restorePracticePromptCache(cacheKey, PRACTICE_PROMPT_CACHE_MAX_AGE_MS)?.let { cached ->
                applyPracticePrompts(cached.items, "已载入${subject.label}练习题 ${cached.items.size} 道（本地缓存）。")
                return
            }
        }
        state = state.copy(isLoadingPracticePrompts = true, practicePromptMessage = "正在加载${subject.label}练习题 ...")
        viewModelScope.launch {
            try {
                val response = repository.listPracticePrompts(state.apiBase, subject.reviewLanguage(), stage.apiValue)
                authStore.savePracticePromptCache(cacheKey, response)
                if (state.practiceSubject == subject) {
                    applyPracticePrompts(response.items, "已加载${subject.label}练习题 ${response.items.size} 道。")
                }
            } catch (error: Exception) {
                state = state.copy(isLoadingPracticePrompts = false, practicePromptMessage = "练习题加载失败：${friendlyApiError(error)}")
            }
        }
    }

    private fun applyPracticePrompts(prompts: List<PracticePrompt>, message: String) {
        val categories = prompts.map { practicePromptCategoryForState(it, state.practiceSubject, state.schoolStage) }
        state = state.copy(
            practicePrompts = prompts,
            isLoadingPracticePrompts = false,
            practicePromptMessage = if (prompts.isEmpty()) "当前学科和学段还没有练习题。" else message,
            selectedPracticeCategory = state.selectedPracticeCategory.takeIf { it in categories } ?: defaultPracticeCategory(state.practiceSubject, state.schoolStage),
        )
    }

    fun selectPracticeCategory(category: String) {
        state = state.copy(selectedPracticeCategory = category)
    }

    fun selectPracticePrompt(promptId: String) {
        val prompt = state.practicePrompts.firstOrNull { it.id == promptId } ?: return
        state = state.copy(
            selectedPracticePromptId = promptId,
            practiceDraft = state.practiceDraft.copy(promptId = promptId, message = "已选择《${practicePromptDisplayTitle(prompt)}》，请上传作文图片后提交批改。"),
        )
    }

    fun clearPracticePromptSelection() {
        state = state.copy(
            selectedPracticePromptId = null,
            practiceDraft = state.practiceDraft.copy(promptId = null, message = StudentPracticeDraftState().message),
        )
    }

    fun updateCustomPracticePromptText(text: String) {
        state = state.copy(customPracticePromptText = text, customPracticeAssignmentContext = null)
    }

    fun addCustomPracticePromptImages(items: List<LocalImageSelection>) {
        if (items.isEmpty()) return
        val images = (state.customPracticePromptImages + items).distinctBy { it.uriString }
        state = state.copy(
            customPracticePromptImages = images,
            customPracticeAssignmentContext = null,
            customPracticePromptMessage = "已添加 ${items.size} 张题目图片，当前共 ${images.size} 张。",
        )
    }

    fun removeCustomPracticePromptImage(uriString: String) {
        state = state.copy(
            customPracticePromptImages = state.customPracticePromptImages.filterNot { it.uriString == uriString },
            customPracticeAssignmentContext = null,
        )
    }

    /** Builds the custom prompt's assignment context from its text and photos through the server. */
    fun generateCustomPracticePrompt(resolver: ContentResolver) {
        val text = state.customPracticePromptText.trim()
        val images = state.customPracticePromptImages
        if (text.isBlank() && images.isEmpty()) {
            state = state.copy(customPracticePromptMessage = "请先输入题目文字或上传题目图片。")
            return
        }
        val subject = state.practiceSubject
        state = state.copy(isBuildingCustomPracticePrompt = true, customPracticePromptMessage = "正在识别题目 ...")
        viewModelScope.launch {
            state = try {
                val response = repository.buildAssignmentContext(
                    baseUrl = state.apiBase,
                    draft = AssignmentContextDraft(
                        language = subject.reviewLanguage(),
                        assignmentTitle = text.lineSequence().firstOrNull { it.isNotBlank() }?.trim()?.take(40).orEmpty(),
                        notes = "",
                        promptText = text.ifBlank { null },
                        promptImages = images,
                        teacherPreferences = practicePreferences(subject),
                    ),
                    contentResolver = resolver,
                )
                val context = response.assignmentContext
                state.copy(
                    isBuildingCustomPracticePrompt = false,
                    customPracticeAssignmentContext = context,
                    customPracticePromptMessage = if (context == null) "没有识别出题目，请补充题目文字后重试。" else "已识别题目《${context.normalizedTitle}》，点击“使用此题”开始练习。",
                )
            } catch (error: Exception) {
                state.copy(isBuildingCustomPracticePrompt = false, customPracticePromptMessage = "题目识别失败：${friendlyApiError(error)}")
            }
        }
    }

    /** The custom prompt as a practice prompt, from the generated context or the typed text. */
    internal fun customPracticePrompt(): PracticePrompt? {
        val context = state.customPracticeAssignmentContext
        val text = state.customPracticePromptText.trim()
        if (context == null && text.isBlank()) return null
        val subject = state.practiceSubject
        val promptText = context?.taskSummary?.ifBlank { null } ?: context?.promptOcrText?.ifBlank { null } ?: text
        return PracticePrompt(
            id = CustomPracticePromptId,
            subject = subject.reviewLanguage(),
            schoolStage = state.schoolStage.apiValue,
            title = context?.normalizedTitle?.ifBlank { null } ?: text.lineSequence().first { it.isNotBlank() }.trim().take(40),
            source = "自选题目",
            promptText = promptText,
            category = inferPracticeCategoryLabel(subject, state.schoolStage, context, text),
            writingTaskType = inferPracticeWritingTaskType(subject, state.schoolStage, context, text),
            fullScore = inferPracticeFullScore(subject, state.schoolStage, context, text, state.gradeLevel.ifBlank { null }),
            requirements = context?.requirements.orEmpty(),
            wordCountHint = context?.constraints?.wordCountHint,
        )
    }

    fun selectCustomPracticePrompt() {
        val prompt = customPracticePrompt()
        if (prompt == null) {
            state = state.copy(customPracticePromptMessage = "请先输入题目文字或上传题目图片并识别。")
            return
        }
        state = state.copy(
            selectedPracticePromptId = CustomPracticePromptId,
            practiceDraft = state.practiceDraft.copy(promptId = CustomPracticePromptId, message = "已选择自选题目《${prompt.title}》，请上传作文图片后提交批改。"),
        )
    }

    /** The prompt the draft will be reviewed against, if one is chosen. */
    internal fun selectedPracticePrompt(): PracticePrompt? = when (val id = state.selectedPracticePromptId) {
        null -> null
        CustomPracticePromptId -> customPracticePrompt()
        else -> state.practicePrompts.firstOrNull { it.id == id }
    }

    fun updatePracticeNote(note: String) {
        state = state.copy(practiceDraft = state.practiceDraft.copy(note = note))
    }

    fun addPracticeImages(items: List<LocalImageSelection>, replace: Boolean) {
        if (items.isEmpty()) return
        val images = if (replace) items else (state.practiceDraft.images + items).distinctBy { it.uriString }
        state = state.copy(
            practiceDraft = state.practiceDraft.copy(images = images, message = "本次添加 ${items.size} 张作文图片，当前共 ${images.size} 张。"),
        )
    }

    fun removePracticeImage(uriString: String) {
        val images = state.practiceDraft.images.filterNot { it.uriString == uriString }
        state = state.copy(
            practiceDraft = state.practiceDraft.copy(images = images, message = if (images.isEmpty()) "当前没有待批改图片。" else "已移除 1 张图片。"),
        )
    }

    /**
     * Reviews the draft's photos against the chosen prompt. The server charges
     * learningPointCostForSubject points and refuses when they or the trial have run out.
     */
    fun submitPracticeReview(resolver: ContentResolver) {
        if (state.isSubmittingPracticeReview) return
        val prompt = selectedPracticePrompt()
        val draft = state.practiceDraft
        if (prompt == null) {
            state = state.copy(practiceDraft = draft.copy(message = StudentPracticeDraftState().message))
            return
        }
        if (draft.images.isEmpty()) {
            state = state.copy(practiceDraft = draft.copy(message = "请先上传至少一张作文图片。"))
            return
        }
        val subject = state.practiceSubject
        val studentId = practiceStudentId()
        val now = Instant.now().toString()
        val captured = LocalPracticeAttempt(
            id = "practice-${UUID.randomUUID()}",
            studentId = studentId,
            subject = subject.reviewLanguage(),
            schoolStage = state.schoolStage.apiValue,
            promptId = prompt.id,
            category = practicePromptCategoryForState(prompt, subject, state.schoolStage),
            promptTitle = practicePromptDisplayTitle(prompt),
            promptText = prompt.promptText,
            createdAt = now,
            updatedAt = now,
            imageCount = draft.images.size,
            status = "submitted",
        )
        state = state.copy(
            isSubmittingPracticeReview = true,
            practiceDraft = draft.copy(message = "正在上传作文图片并提交批改（本次消耗 ${learningPointCostForSubject(subject)} 个学习点）..."),
        )
        viewModelScope.launch {
            submitPracticeReview(
                memoryProfile = state.studentMemory?.profile,
                studentId = studentId,
                subject = subject.reviewLanguage(),
                attemptId = captured.id,
                prompt = prompt,
                images = draft.images,
                teacherPreferences = practicePreferences(subject, prompt).copy(teacherNote = draft.note.trim().ifBlank { null }),
                resolver = resolver,
                captured = captured,
            )
        }
    }

    /** Grading states the server reports while a practice review is still running. */
    internal fun isTerminalPracticeAttempt(attempt: LocalPracticeAttempt): Boolean {
        val status = attempt.status.trim().lowercase(Locale.ROOT)
        if (status in setOf("submitted", "queued", "pending", "grading", "running", "processing")) return false
        return status.isNotBlank() || attempt.response?.reviewResult != null
    }

    /** Polls the server's attempt list until this attempt is done, storing each state locally. */
    internal suspend fun pollStudentPracticeAttemptUntilDone(studentId: String, subject: String, attemptId: String) {
        repeat(BACKGROUND_REVIEW_POLL_ATTEMPTS) {
            delay(BACKGROUND_REVIEW_POLL_DELAY_MS)
            val attempt = try {
                repository.listStudentPracticeAttempts(
                    baseUrl = state.apiBase,
                    studentId = studentId,
                    subject = subject,
                    schoolStage = state.schoolStage.apiValue,
                    studentName = state.studentLoginName.ifBlank { null },
                ).items.firstOrNull { it.id == attemptId }
            } catch (error: Exception) {
                null
            } ?: return@repeat
            authStore.addPracticeAttempt(attempt)
            val done = isTerminalPracticeAttempt(attempt)
            state = state.copy(
                localPracticeAttempts = authStore.restorePracticeAttempts(studentId),
                practiceDraft = if (done) {
                    state.practiceDraft.copy(
                        message = if (attempt.response?.reviewResult != null) "自练批改已完成，已保存到“历史作业 -> 自我提升”。" else "自练批改失败：${attempt.errorMessage ?: attempt.response?.message ?: attempt.status}",
                        lastResponse = attempt.response,
                    )
                } else {
                    state.practiceDraft
                },
            )
            if (done) {
                loadStudentMemory()
                return
            }
        }
        state = state.copy(practiceDraft = state.practiceDraft.copy(message = "后台批改仍在进行，可稍后在“历史作业 -> 自我提升”刷新查看。"))
    }

    fun loadStudentMemory() {
        val studentId = practiceStudentId()
        if (studentId.isBlank()) return
        val subject = state.practiceSubject
        state = state.copy(isLoadingStudentMemory = true, studentMemoryMessage = "正在加载${subject.label}成长记忆 ...")
        viewModelScope.launch {
            state = try {
                val response = repository.loadStudentMemory(
                    baseUrl = state.apiBase,
                    studentId = studentId,
                    subject = subject.reviewLanguage(),
                    schoolStage = state.schoolStage.apiValue,
                    studentName = state.studentLoginName.ifBlank { null },
                )
                state.copy(
                    studentMemory = response,
                    isLoadingStudentMemory = false,
                    studentMemoryMessage = response.profile?.summaryText?.ifBlank { null } ?: "已加载${subject.label}成长记忆。",
                )
            } catch (error: Exception) {
                state.copy(isLoadingStudentMemory = false, studentMemoryMessage = "成长记忆加载失败：${friendlyApiError(error)}")
            }
        }
    }

    // In-class writing practice (随堂练笔): the student's own practice subjects, an answer draft and task feedback.

    fun updatePracticeEditingSubject(subject: String) {
        state = state.copy(practiceEditingSubject = subject)
    }

    /** Saves the edited subject as the current one (first in the list). */
    fun savePracticeSubject() {
        val subject = state.practiceEditingSubject.trim()
        if (subject.isBlank()) return
        state = state.copy(practiceSubjects = listOf(subject) + state.practiceSubjects.filterNot { it == subject }, practiceEditingSubject = "")
    }

    fun removePracticeSubject(subject: String) {
        state = state.copy(practiceSubjects = state.practiceSubjects.filterNot { it == subject })
    }

    fun cancelPracticeEdit() {
        state = state.copy(practiceEditingSubject = "")
    }

    fun updatePracticeDraft(text: String) {
        state = state.copy(practiceDraftText = text)
    }

    fun openPracticeImageViewer() {
        state = state.copy(isPracticeImageViewerOpen = true)
    }

    fun closePracticeImageViewer() {
        state = state.copy(isPracticeImageViewerOpen = false)
    }

    /** Sends the answer and photos on the current practice subject for the server's task feedback. */
    fun submitLearningPracticeResponse(resolver: ContentResolver) {
        if (state.isSubmittingPracticeFeedback) return
        val subject = state.practiceSubject
        val prompt = selectedPracticePrompt()
        val draft = StudentPracticeTaskFeedbackDraft(
            subject = subject.reviewLanguage(),
            schoolStage = state.schoolStage.apiValue,
            studentId = practiceStudentId(),
            studentName = state.studentLoginName.ifBlank { null },
            practicePromptId = prompt?.id?.takeIf { it != CustomPracticePromptId },
            assignmentTitle = prompt?.let(::practicePromptDisplayTitle),
            practiceFocus = state.practiceSubjects.firstOrNull() ?: prompt?.let(::practicePromptDisplayTitle).orEmpty(),
            answerText = state.practiceDraftText.trim().ifBlank { null },
            images = state.practiceDraft.images,
            studentMemory = state.studentMemory?.profile,
        )
        state = state.copy(isSubmittingPracticeFeedback = true, practiceFeedbackMessage = "正在提交练笔 ...")
        viewModelScope.launch {
            state = try {
                val response = repository.submitStudentPracticeTaskFeedback(state.apiBase, draft, resolver)
                state.copy(
                    isSubmittingPracticeFeedback = false,
                    lastPracticeFeedbackResponse = response,
                    practiceFeedbackMessage = response.feedbackText.ifBlank { response.message ?: "练笔已提交。" },
                    studentMemory = response.studentMemory?.let { profile -> (state.studentMemory ?: StudentMemoryResponse()).copy(profile = profile) } ?: state.studentMemory,
                )
            } catch (error: Exception) {
                state.copy(isSubmittingPracticeFeedback = false, practiceFeedbackMessage = "练笔提交失败：${friendlyApiError(error)}")
            }
        }
    }

    // Student history and growth

    internal fun submissionBelongsToStudent(submission: SubmissionRecord, studentId: String, profile: StudentProfile?): Boolean {
        val keys = listOfNotNull(studentId, profile?.id, profile?.studentCode).map { it.trim() }.filter { it.isNotBlank() }
        return keys.any { key -> submission.studentId == key || submission.studentCode.equals(key, ignoreCase = true) } ||
            (profile != null && submission.studentName == profile.name)
    }

    fun selectStudentHistorySource(source: StudentHistorySource) {
        state = state.copy(studentHistorySource = source)
        loadStudentHistory()
    }

    /** Classwork: the published reviews of the student; self-practice: the stored attempts, merged with the server's. */
    fun loadStudentHistory() {
        val studentId = practiceStudentId()
        if (studentId.isBlank()) return
        if (state.studentHistorySource == StudentHistorySource.Classwork) {
            viewModelScope.launch { loadStudentHistoryFor(profile = null, studentId = studentId) }
            return
        }
        val subject = state.practiceSubject
        state = state.copy(isLoadingStudentHistory = true, localPracticeAttempts = authStore.restorePracticeAttempts(studentId))
        viewModelScope.launch {
            val message = try {
                repository.listStudentPracticeAttempts(
                    baseUrl = state.apiBase,
                    studentId = studentId,
                    subject = subject.reviewLanguage(),
                    schoolStage = state.schoolStage.apiValue,
                    studentName = state.studentLoginName.ifBlank { null },
                ).items.forEach { authStore.addPracticeAttempt(it) }
                null
            } catch (error: Exception) {
                "自练记录同步失败：${friendlyApiError(error)}"
            }
            val attempts = authStore.restorePracticeAttempts(studentId).filter { it.subject == subject.reviewLanguage() }
            state = state.copy(
                isLoadingStudentHistory = false,
                localPracticeAttempts = attempts,
                selectedPracticeAttemptId = attempts.firstOrNull { it.id == state.selectedPracticeAttemptId }?.id,
                studentHistoryMessage = message ?: if (attempts.isEmpty()) "还没有${subject.label}自练记录。" else "已加载 ${attempts.size} 条${subject.label}自练记录。",
            )
        }
    }

    fun selectStudentHistory(submissionId: String) {
        state = state.copy(selectedStudentHistoryId = submissionId, studentHistoryMessage = "正在打开作文详情 ...")
        viewModelScope.launch {
            state = try {
                val detail = repository.loadEssayDetail(state.apiBase, submissionId)
                state.copy(selectedStudentEssayDetail = detail, studentHistoryMessage = "已打开《${detail.assignmentTitle ?: detail.submission.assignmentTitle.orEmpty()}》。")
            } catch (error: Exception) {
                state.copy(studentHistoryMessage = "作文详情加载失败：${friendlyApiError(error)}")
            }
        }
    }

    fun selectPracticeAttempt(attemptId: String) {
        state = state.copy(selectedPracticeAttemptId = attemptId)
    }

    // Student settings, membership and payment

    // Landing demo

    companion object {
        fun factory(
            authStore: LocalAuthStore,
            repository: EssayApiRepository = EssayApiRepository(),
        ): ViewModelProvider.Factory = MainViewModelFactory(repository, authStore)
    }
}
