package com.quadenix.teacher.ui

import android.content.ContentResolver
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quadenix.teacher.BuildConfig
import com.quadenix.teacher.buildReplicaClassId
import com.quadenix.teacher.data.AdminAiCenterResponse
import com.quadenix.teacher.data.AdminAiModelSlotBindRequest
import com.quadenix.teacher.data.AdminThirdPartyApiRequest
import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.data.AuthSmsSendRequest
import com.quadenix.teacher.data.ClassroomStudentDraft
import com.quadenix.teacher.data.ClassroomUpsertRequest
import com.quadenix.teacher.data.TiandituTeacherConfigRequest
import com.quadenix.teacher.data.TiandituTeacherConfigResponse
import com.quadenix.teacher.data.fetchAdminAiCenter
import com.quadenix.teacher.data.fetchTiandituTeacherConfig
import com.quadenix.teacher.data.postTiandituTeacherVerify
import com.quadenix.teacher.data.putAdminAiModelSlot
import com.quadenix.teacher.data.putAdminThirdPartyApi
import com.quadenix.teacher.data.putTiandituTeacherConfig
import com.quadenix.teacher.data.removeAdminThirdPartyApi
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.AssignmentContextDraft
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.AuthResponse
import com.quadenix.teacher.data.AuthSmsLoginRequest
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.AuthProfileUpdateRequest
import com.quadenix.teacher.data.BatchCreateRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.ImageReviewDraft
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.DownloadedExportFile
import com.quadenix.teacher.data.ExportBundleResponse
import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.data.ExportFiles
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.StudentLocalAccount
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.TeacherCodeRequest
import com.quadenix.teacher.data.TeacherLocalAccount
import com.quadenix.teacher.data.StudentProfile
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.StudentMemoryResponse
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackDraft
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.data.TeacherMembership
import com.quadenix.teacher.data.parseRosterText
import com.quadenix.teacher.data.TeacherStudentHistorySummary
import java.io.File
import java.io.IOException
import java.time.Instant
import com.quadenix.teacher.data.TeacherPreferences
import java.util.UUID
import java.time.LocalDate
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.CancellationException

/**
 * Seconds the SMS button stays disabled when the server's answer gives neither retryAfterSeconds
 * nor a positive cooldownSeconds.
 */
private const val AuthSmsButtonCooldownSeconds = 60
/**
 * The teacher image-review poll and the student practice poll both stop after this many rounds;
 * with the 5000 ms delay below, that is 240 × 5 s = 1200 s, about 20 minutes of waiting before the
 * still-running message.
 */
internal const val BACKGROUND_REVIEW_POLL_ATTEMPTS = 240
/**
 * The wait comes before every round, the first included, so a review that was just sent is not
 * fetched at once.
 */
internal const val BACKGROUND_REVIEW_POLL_DELAY_MS = 5000L
/**
 * Fixed id of the student's own typed or photographed prompt. selectedPracticePrompt maps it to
 * customPracticePrompt instead of the loaded prompt bank, and the task-feedback draft sends no
 * practicePromptId for it.
 */
internal const val CustomPracticePromptId = "custom-practice-prompt"
private const val DEFAULT_REVIEW_FULL_SCORE = "15"
/**
 * Export jobs are polled at most 90 times, 2000 ms apart, so awaitExportFiles reports a timeout
 * after 90 × 2000 / 1000 = 180 seconds.
 */
private const val EXPORT_JOB_POLL_ATTEMPTS = 90
private const val EXPORT_JOB_POLL_DELAY_MS = 2000L
/**
 * Caps parallel work in several places: the number of students per upload chunk in
 * submitAllImageReviews, and the semaphore permits for batch bundle and essay detail loads.
 */
private const val MAX_BATCH_REVIEW_CONCURRENCY = 6
/**
 * Permits of the upload semaphore: with chunks of 6 students, at most 3 chunks, that is 18
 * students, upload at the same time.
 */
private const val MAX_BATCH_REVIEW_UPLOAD_CHUNKS_IN_FLIGHT = 3
/**
 * A prompt bank cache younger than 1800000 ms (30 minutes) is used without a network call when
 * refreshPracticePrompts is not forced.
 */
private const val PRACTICE_PROMPT_CACHE_MAX_AGE_MS = 1800000L
/**
 * The all-categories label; applyPracticePrompts falls back to it when the selected category
 * matches none of the loaded prompts.
 */
private const val PracticeAllCategory = "全部"
/**
 * A student marked as background-queued less than 2700000 ms (45 minutes) ago is skipped by
 * submitAllImageReviews; an older mark counts as expired and the student is sent again.
 */
private const val REVIEW_QUEUE_LOCK_TTL_MS = 2700000L

/**
 * Captures the string value of an "error" key anywhere in an exception message, so a message
 * holding {"error": "quota used up"} yields quota used up. The value ends at the first double
 * quote, so an escaped quote inside it cuts the text short.
 */
internal val ApiErrorRegex = Regex("\"error\"\\s*:\\s*\"([^\"]*)\"")
/**
 * Eleven digits: a 1, then 3 to 9, then nine more digits. A number starting with 12, or one of ten
 * digits, fails. Checked before every SMS send and every phone-based auth call.
 */
internal val MainlandPhoneRegex = Regex("^1[3-9]\\d{9}$")

/**
 * The sample essay images of the landing demo, as drawable names.
 */
internal val DemoImageResources = listOf("brand_login_hero", "login_header_banner")

/**
 * Computed on every access rather than stored: a quadenix.apiBase JVM system property replaces the
 * built-in base, and one trailing slash is removed.
 */
internal val PUBLIC_API_BASE_URL: String
    get() = (System.getProperty("quadenix.apiBase") ?: "https://api.review-service.example/").removeSuffix("/")

// Stored overrides are ignored; the public base is always used.
internal fun normalizeStoredApiBase(value: String): String {
    val normalized = value.trim().removeSuffix("/")
    return if (normalized.isBlank()) PUBLIC_API_BASE_URL else PUBLIC_API_BASE_URL
}

/**
 * The subject as the language string the server uses; restoreSession matches a stored account's
 * subject against these values to get the enum back.
 */
internal fun TeacherSubject.reviewLanguage(): String = when (this) {
    TeacherSubject.Chinese -> "chinese"
    TeacherSubject.English -> "english"
}

// Grades one and two of primary Chinese are scored out of 20, the rest out of 30.
private fun primaryChineseFullScoreForGrade(gradeLevel: String?): String {
    // First and second grade in Chinese or English forms, case-insensitive: 二年级, 小1, 2 年级, grade 2
    // or g1 all match. Any other text, and a null grade (read as empty), gives 30.
    val lowerGrades = Regex("一年级|二年级|小[一二12]|[12]\\s*年级|grade\\s*[12]\\b|g[12]\\b", RegexOption.IGNORE_CASE)
    return if (lowerGrades.containsMatchIn(gradeLevel.orEmpty())) "20" else "30"
}

/**
 * Default full score as text for the review settings field. Chinese: primary 20 or 30 by grade,
 * junior 50, senior 60. English: senior 25, otherwise 15. With the default arguments a caller gets
 * the junior value, e.g. 50 for Chinese.
 */
internal fun TeacherSubject.defaultReviewFullScore(
    stage: SchoolStage = SchoolStage.Junior,
    gradeLevel: String? = null,
): String = when (this) {
    TeacherSubject.Chinese -> when (stage) {
        SchoolStage.Primary -> primaryChineseFullScoreForGrade(gradeLevel)
        SchoolStage.Senior -> "60"
        SchoolStage.Junior -> "50"
    }
    TeacherSubject.English -> if (stage == SchoolStage.Senior) "25" else "15"
}

/**
 * Hint shown in the settings panel; the non-primary Chinese text embeds the stage label and that
 * stage's default score, e.g. 60 for senior. generateAssignmentPrompt and saveReviewSettings show
 * it again when the prompt text is blank.
 */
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
 * Nearest preset by the absolute distance of its scale to this float; on a tie minBy keeps the
 * entry declared first.
 */
private fun Float.toFontSizePreference(): FontSizePreference =
    FontSizePreference.entries.minBy { abs(it.scale - this) }

private fun Float.toLayoutDensityPreference(): LayoutDensityPreference =
    LayoutDensityPreference.entries.minBy { abs(it.scale - this) }

/**
 * Parses a stored preset name, ignoring case and surrounding spaces; an unknown or empty name
 * becomes Standard.
 */
private fun String.toFontSizePreference(): FontSizePreference =
    FontSizePreference.entries.firstOrNull { it.name.equals(trim(), ignoreCase = true) } ?: FontSizePreference.Standard

private fun String.toLayoutDensityPreference(): LayoutDensityPreference =
    LayoutDensityPreference.entries.firstOrNull { it.name.equals(trim(), ignoreCase = true) } ?: LayoutDensityPreference.Standard

/**
 * Learning points charged per practice review: 2 for Chinese, 1 for English. Here the cost only
 * appears in the submit message.
 */
fun learningPointCostForSubject(subject: TeacherSubject): Int = if (subject == TeacherSubject.Chinese) 2 else 1

/**
 * Without a membership the basic tier label is shown; otherwise only the remaining learning
 * points.
 */
fun studentMembershipSummary(membership: AuthMembership?): String {
    if (membership == null) return "基础版"
    return "剩余 ${membership.learningPoints} 点"
}

/**
 * The summary plus a validity clause. An active membership with an end date wins over an active
 * trial. take(10) keeps the yyyy-MM-dd part of an ISO timestamp. An active flag whose date is
 * missing falls through to the ended text.
 */
fun studentMembershipDetail(membership: AuthMembership?): String {
    if (membership == null) return "注册学生账号后赠送 10 个文点和 2 周试用期。"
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

/**
 * Same rules as studentMembershipDetail, applied to the teacher's review credits: member end date
 * first, then trial end date, else the ended text.
 */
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

/**
 * One text per order status. created and paying share a text; a failed order shows the server's
 * failureReason when there is one; a null order or an unknown status reads as no order.
 */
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
 * Accepts English and Chinese spellings of the stage, case-insensitive after trimming; any other
 * value, the empty string included, is Junior.
 */
internal fun String.toSchoolStage(): SchoolStage = when (trim().lowercase(Locale.ROOT)) {
    "high", "senior", "高中", "gaokao" -> SchoolStage.Senior
    "primary", "primary_school", "小学", "elementary", "xiaoxue" -> SchoolStage.Primary
    else -> SchoolStage.Junior
}

/**
 * Tests senior, then junior, then primary, and the first match wins. The order matters: 高三年级 also
 * contains 三年级, which the primary pattern matches, so senior must be tried first. Examples: 高一 is
 * Senior, grade 8 is Junior, 小三 is Primary, and text matching none keeps the fallback.
 */
internal fun schoolStageFromGradeLevel(text: String, fallback: SchoolStage): SchoolStage {
    return when {
        text.contains(Regex("高[一二三123]|高中|高考|grade\\s*1[0-2]|g1[0-2]", RegexOption.IGNORE_CASE)) -> SchoolStage.Senior
        text.contains(Regex("初[一二三123]|七年级|八年级|九年级|中考|grade\\s*[7-9]|g[7-9]", RegexOption.IGNORE_CASE)) -> SchoolStage.Junior
        text.contains(Regex("小[一二三四五六123456]|[一二三四五六123456]\\s*年级|小学|grade\\s*[1-6]\\b|g[1-6]\\b", RegexOption.IGNORE_CASE)) -> SchoolStage.Primary
        else -> fallback
    }
}

/**
 * Joins the prompt text with each text field of the context on separate lines, so the inference
 * helpers can search one string. A null context gives just the prompt text.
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

/**
 * Only senior English gets a task type; every other subject or stage gives null. The lowercased
 * text is checked for continuation markers before summary markers, and anything else is practical
 * writing. So a prompt saying write a summary is summary_writing unless it also mentions paragraph
 * 1.
 */
internal fun inferPracticeWritingTaskType(
    subject: TeacherSubject,
    stage: SchoolStage,
    context: AssignmentContext?,
    promptText: String,
): String? {
    if (subject != TeacherSubject.English || stage != SchoolStage.Senior) return null
    val text = practiceTaskText(context, promptText).lowercase(Locale.ROOT)
    return when {
        text.contains(Regex("读后续写|续写词数|paragraph\\s*1|paragraph\\s*2|continuation")) -> "continuation_writing"
        text.contains(Regex("概要写作|概要|summary writing|write a summary|summarize")) -> "summary_writing"
        else -> "practical_writing"
    }
}

/**
 * Full score as a number for practice. Chinese uses the same stage table as
 * defaultReviewFullScore; for primary the grade decides when given, else the task text is searched
 * for a lower-grade mention. Senior English gets 25 for continuation or summary writing and 15 for
 * practical writing; other English is 15.
 */
internal fun inferPracticeFullScore(
    subject: TeacherSubject,
    stage: SchoolStage,
    context: AssignmentContext?,
    promptText: String,
    gradeLevel: String? = null,
): Int {
    return when (subject) {
        TeacherSubject.Chinese -> when (stage) {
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

/**
 * The bucket a prompt falls into for the category filter. Senior English is split into the
 * 25-point and 15-point groups by category text, task type or a fullScore of 25, so a prompt
 * labelled 续写 joins the 25-point group even without a score. Other prompts keep their own trimmed
 * category, or the default when it is blank.
 */
internal fun practicePromptCategoryForState(
    prompt: PracticePrompt,
    subject: TeacherSubject,
    stage: SchoolStage,
): String {
    val explicitCategory = prompt.category?.trim().orEmpty()
    if (subject == TeacherSubject.English && stage == SchoolStage.Senior) {
        val taskType = prompt.writingTaskType.orEmpty()
        return when {
            explicitCategory.contains("大作文") || explicitCategory.contains("读后续写") ||
                explicitCategory.contains("续写") || explicitCategory.contains("概要") ||
                taskType == "continuation_writing" || taskType == "summary_writing" ||
                prompt.fullScore == 25 -> "大作文（25分）"
            else -> "小作文（15分）"
        }
    }
    return explicitCategory.ifBlank { defaultPracticeCategory(subject, stage) }
}

/**
 * Category label for a custom prompt. For primary Chinese the checks run in order and the first
 * hit wins: picture, practical, imagination, person, event, short writing, else other. So a prompt
 * that mentions both 图片 and 日记 is 看图写话. Other Chinese stages test material, then half-title, then
 * topic, with 命题作文 as the default. English reuses the task type, which is null below senior and so
 * falls into the 15-point label.
 */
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
                stage == SchoolStage.Primary && text.contains(Regex("看图写话|看图|图画|图片|观察.{0,8}图")) -> "看图写话"
                stage == SchoolStage.Primary && text.contains(Regex("留言条|通知|书信|信件|便条|请假条|日记|倡议|邀请|应用文")) -> "应用文"
                stage == SchoolStage.Primary && text.contains(Regex("童话|想象|幻想|假如|未来|奇妙|编.{0,8}故事|续编")) -> "想象作文"
                stage == SchoolStage.Primary && text.contains(Regex("写人|人物|朋友|同学|老师|家人|妈妈|爸爸|爷爷|奶奶|榜样|印象深刻的人")) -> "写人作文"
                stage == SchoolStage.Primary && text.contains(Regex("记事|事情|经历|难忘|一次|活动|游记|成长|发生")) -> "记事作文"
                stage == SchoolStage.Primary && text.contains(Regex("写话|说话|补充完整|句子|几句话|一段话")) -> "写话表达"
                stage == SchoolStage.Primary -> "其他习作"
                text.contains(Regex("材料|阅读下面|自拟题目")) -> "材料作文"
                // Two or more underscores, half- or full-width, stand for the blank in a
                // half-title prompt.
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

/**
 * Title shown for a prompt: its own title unless blank or equal to its source (case-insensitive);
 * else the first non-blank line of the prompt text, cut to 54 characters; else the source; else a
 * generic label.
 */
internal fun practicePromptDisplayTitle(prompt: PracticePrompt): String {
    val source = prompt.source?.trim().orEmpty()
    val rawTitle = prompt.title.trim()
    val promptTitle = prompt.promptText
        .lineSequence()
        .map { it.trim() }
        .firstOrNull { it.isNotBlank() }
        ?.take(54)
    return when {
        rawTitle.isNotBlank() && !rawTitle.equals(source, ignoreCase = true) -> rawTitle
        !promptTitle.isNullOrBlank() -> promptTitle
        source.isNotBlank() -> source
        else -> "作文练习题"
    }
}

private fun defaultStudents(): List<StudentSubmissionDraft> = emptyList()

/**
 * Binary units with one decimal, formatted in the US locale so the decimal mark is a dot: 1536
 * gives 1.5 KB, 1048576 gives 1.0 MB, 512 gives 512 B. Negative values fall into the byte branch.
 */
internal fun formatBytes(bytes: Long): String {
    return when {
        bytes >= 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / 1024.0 / 1024.0)
        bytes >= 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        else -> "$bytes B"
    }
}

/**
 * Created through factory in the companion. All server work goes through repository and all
 * persistence through authStore; helper functions that receive this instance reach both of them
 * and state.
 */
class MainViewModel(
    internal val repository: EssayApiRepository,
    internal val authStore: LocalAuthStore,
) : ViewModel() {
    /**
     * A Compose snapshot state, so each reassignment recomposes its readers. It is always replaced
     * by a copy, never changed in place, and the internal setter lets helpers in this module write
     * it. Code that suspends reads state again after resuming, so changes made in the meantime are
     * not overwritten with an old copy.
     */
    var state by mutableStateOf(AppUiState())
        internal set

    /**
     * Order matters: apiBase and the scales are restored before restoreSession and probeRuntime,
     * because probeRuntime's coroutine reads state.apiBase.
     */
    init {
        // Display preferences, the API base and the signed-in account come back from the store.
        val fontPreference = authStore.restoreFontSizePreference().toFontSizePreference()
        val layoutPreference = authStore.restoreLayoutDensityPreference().toLayoutDensityPreference()
        // An exactly stored scale wins; the preset's own scale is used only when no scale was
        // stored.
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

    /**
     * A stored teacher session takes precedence, and then the student session is not read at all.
     * The teacher's subject is found by its server language string, defaulting to English when
     * nothing matches, and the stage, full score and hint follow the stored stage. A student
     * session also reloads its practice attempts, keyed by the student number.
     */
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
                fullScore = subject.defaultReviewFullScore(teacher.schoolStage.toSchoolStage()),
                reviewSettingsMessage = subject.defaultReviewSettingsMessage(teacher.schoolStage.toSchoolStage()),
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

    /**
     * Any status other than ok (case-insensitive) is a warning with isApiReady false; a thrown
     * error sets the offline error level. The label falls back from the project name to a ready or
     * not-ready text. isLoadingRuntime is cleared on both paths.
     */
    fun probeRuntime() {
        state = state.copy(isLoadingRuntime = true)
        viewModelScope.launch {
            // copy runs on state as it is after the suspend call, so fields changed while the
            // probe ran are kept.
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
        // An IOException whose message neither starts with HTTP nor contains a Chinese full stop
        // counts as a network failure and is replaced by the connection hint. HTTP status texts
        // and user-facing sentences ending in 。, such as the fixed messages thrown in this class,
        // pass through unchanged.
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

    /**
     * selectTeacherSubject runs first only when the subject changes, so a new subject recomputes
     * the full score and hint, while re-entering with the same one keeps a score the teacher has
     * edited. The workspace is then marked entered and the class list refreshed.
     */
    fun enterTeacherWorkspace(subject: TeacherSubject) {
        if (subject != state.teacherSubject) selectTeacherSubject(subject)
        state = state.copy(
            appRole = AppRole.Teacher,
            hasEnteredWorkspace = true,
            teacherSubject = subject,
            language = subject.reviewLanguage(),
        )
        refreshTeacherClassrooms()
    }

    fun enterStudentWorkspace() {
        state = state.copy(appRole = AppRole.Student, hasEnteredWorkspace = true)
    }

    /**
     * With a signed-in account the credits are written to the stored account as well, so the
     * stored copy matches the state; without an account id only the state changes.
     */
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

    /**
     * Switching pages clears the message and the SMS code, so a code requested for one purpose is
     * not submitted for another.
     */
    fun openTeacherLoginPage() {
        state = state.copy(teacherAuthPage = TeacherAuthPage.Login, authMessage = "", authSmsCode = "")
    }

    fun openTeacherRegisterPage() {
        state = state.copy(teacherAuthPage = TeacherAuthPage.Register, authMessage = "", authSmsCode = "")
    }

    fun openTeacherForgotPasswordPage() {
        // The forgot page also clears the password field.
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

    /**
     * The purpose follows the page shown (login, register or reset_password); the phone is trimmed
     * before sendAuthSms checks its format.
     */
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
                // Cooldown source order: retryAfterSeconds when given, else cooldownSeconds if
                // above zero, else 60. For example, an answer with cooldownSeconds 0 and no retry
                // value gives 60.
                startAuthSmsCooldown(response.retryAfterSeconds ?: response.cooldownSeconds.takeIf { it > 0 } ?: AuthSmsButtonCooldownSeconds)
            } catch (error: Exception) {
                state = state.copy(isSendingAuthSms = false, authMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * Counts from seconds down to 1, one step per second, then sets 0; for 3 the field shows 3, 2,
     * 1 and then 0 after three seconds. The previous job is cancelled first, so a resend does not
     * leave two loops running.
     */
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
            // Register and reset work from a snapshot taken before the request, so text typed
            // while it runs does not change what is sent.
            TeacherAuthPage.Register -> runAuth(state.teacherLoginPhone) { snapshot, phone ->
                val response = teacherRegisterResponse(snapshot.teacherLoginName.trim(), phone, snapshot, snapshot.apiBase)
                completeTeacherSignIn(response)
            }
            // A successful reset returns to the login page with the password and code cleared,
            // showing the server's message or a default.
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
        // Login, register and forgot each map to one runAuth call, so the format check and error
        // display are shared.
        when (state.studentAuthMode) {
            // Students log in with their student number or phone, so only the other modes need a phone.
            AuthMode.Login -> runAuth(state.studentLoginPhone, phoneOnly = false) { snapshot, identifier ->
                completeStudentSignIn(studentLoginResponse(identifier, snapshot, snapshot.apiBase))
            }
            // Register takes every field from the snapshot; the validated phone only serves the
            // format check here.
            AuthMode.Register -> runAuth(state.studentLoginPhone) { snapshot, _ ->
                completeStudentSignIn(studentRegisterResponse(snapshot, snapshot.apiBase))
            }
            AuthMode.Forgot -> runAuth(state.studentLoginPhone) { snapshot, phone ->
                val response = studentPasswordResetResponse(phone, snapshot, snapshot.apiBase)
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
        // The call receives the trimmed identifier. For student login it may be a student number,
        // which phoneOnly = false lets through without the phone check.
        val value = identifier.trim()
        if (phoneOnly && !MainlandPhoneRegex.matches(value)) {
            state = state.copy(authMessage = "请输入正确的手机号。")
            return
        }
        // The snapshot is taken before the progress message is set, so the call sees the form as
        // submitted. Any exception thrown by the call becomes the auth message.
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

    /**
     * The answer must hold an account, otherwise the thrown IOException becomes runAuth's message.
     * The session is stored with an empty password and an English default when the account has no
     * subject; then restoreSession rebuilds the signed-in fields from the store, the membership is
     * applied again and the workspace opened with the restored subject.
     */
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
        // These fields are cleared before restoreSession, which copies state and therefore keeps
        // them cleared.
        state = state.copy(teacherLoginPassword = "", authSmsCode = "", authMessage = response.message.orEmpty())
        restoreSession()
        applyTeacherMembership(account.teacherMembership)
        enterTeacherWorkspace(state.teacherSubject)
    }

    private fun completeStudentSignIn(response: AuthResponse) {
        val account = response.account ?: throw IOException("服务器没有返回账号。")
        // The avatar and grade are kept on this device only.
        val stored = authStore.findStudentAccount(account.id)
        // studentId falls back to the phone when the server gives no student number, so practice
        // and history calls still have a key.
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
                avatarUri = stored?.avatarUri.orEmpty(),
                gradeLevel = stored?.gradeLevel.orEmpty(),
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
        // appRole is kept so the login page of the same side stays in front; a fresh AppUiState
        // resets every other field not listed here.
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

    /**
     * Shows the cached class list and roster at once, then the server's: the class chosen before
     * (or the last one used, or the first) is loaded unless the roster has unsaved edits.
     */
    fun refreshTeacherClassrooms() {
        val teacherId = state.teacherId
        authStore.restoreTeacherWorkspaceCache(teacherId)?.let { cache ->
            state = state.copy(classroomList = cache.classroomList)
            val cached = cache.selectedClassroom
            // The cached class is applied only while no class is selected, so a class already
            // open, edits included, is not replaced by the cache.
            if (cached != null && state.selectedClassroomId == null) applyClassroom(cached, cache.students)
        }
        state = state.copy(isLoadingClassrooms = true)
        viewModelScope.launch {
            try {
                val items = repository.listClasses(state.apiBase, teacherId).items
                authStore.saveTeacherClassroomList(teacherId, items)
                state = state.copy(classroomList = items, isLoadingClassrooms = false)
                // Target order: the selected id, then the last used id from the store, taking the
                // first that still exists in the server list; else the first class. For example, a
                // selected class deleted elsewhere falls back to the last used one.
                val targetId = listOfNotNull(state.selectedClassroomId, authStore.restoreLastTeacherClassroomId(teacherId))
                    .firstOrNull { id -> items.any { it.id == id } } ?: items.firstOrNull()?.id
                // No classes clears the selection. With unsaved roster edits nothing is loaded,
                // even when the target differs from the open class.
                when {
                    targetId == null -> clearSelectedClassroom()
                    !state.isClassroomRosterDirty -> loadClassroom(targetId)
                }
            } catch (error: Exception) {
                state = state.copy(isLoadingClassrooms = false, classroomMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * Switches class; with unsaved roster edits the switch waits for the teacher's answer.
     */
    fun requestLoadClassroom(classroomId: String) {
        // With a dirty roster the target is remembered and the dialog shown;
        // discardRosterChangesAndSwitch, saveRosterAndSwitch or cancelPendingClassroomSwitch then
        // finishes the request.
        if (state.isClassroomRosterDirty) {
            state = state.copy(pendingClassroomSwitchId = classroomId, showUnsavedRosterDialog = true)
            return
        }
        viewModelScope.launch { loadClassroom(classroomId) }
    }

    fun cancelPendingClassroomSwitch() {
        state = state.copy(pendingClassroomSwitchId = null, showUnsavedRosterDialog = false)
    }

    /**
     * The edits are dropped by returning to the saved snapshot; with no pending target that is all
     * that happens.
     */
    fun discardRosterChangesAndSwitch() {
        val targetId = state.pendingClassroomSwitchId
        state = state.copy(
            students = state.savedClassroomRosterSnapshot,
            isClassroomRosterDirty = false,
            pendingClassroomSwitchId = null,
            showUnsavedRosterDialog = false,
        )
        if (targetId != null) viewModelScope.launch { loadClassroom(targetId) }
    }

    /**
     * The switch happens only after a successful save. On failure the dialog closes, the edits
     * stay and persistClassroomRoster shows the error.
     */
    fun saveRosterAndSwitch() {
        val targetId = state.pendingClassroomSwitchId
        state = state.copy(pendingClassroomSwitchId = null, showUnsavedRosterDialog = false)
        viewModelScope.launch {
            if (persistClassroomRoster() && targetId != null) loadClassroom(targetId)
        }
    }

    fun saveClassroomRoster() {
        viewModelScope.launch { persistClassroomRoster() }
    }

    /**
     * Creates a class (a blank id gets one made from the grade and name) or edits one, keeping its
     * roster as the server has it. A new class is switched to.
     */
    fun saveClassroomMetadata(classId: String, gradeLevel: String, className: String, isEditMode: Boolean) {
        val teacherId = state.teacherId
        // A blank id is replaced by one from buildReplicaClassId; a given id is only trimmed.
        val targetId = classId.trim().ifBlank { buildReplicaClassId(gradeLevel = gradeLevel, className = className) }
        state = state.copy(isSavingClassroom = true, classroomMessage = "")
        viewModelScope.launch {
            try {
                // Roster sent with the metadata: a new class starts empty; editing the open class
                // sends its saved snapshot, not the unsaved edits; editing another class first
                // fetches its roster so the upsert does not wipe it.
                val students = when {
                    !isEditMode -> emptyList()
                    targetId == state.selectedClassroomId -> state.savedClassroomRosterSnapshot
                    else -> repository.loadClassroom(state.apiBase, targetId, teacherId).students.map { it.toSubmissionDraft() }
                }
                val saved = repository.saveClassroom(
                    state.apiBase,
                    targetId,
                    ClassroomUpsertRequest(teacherId, className.trim(), students.map { it.toClassroomStudentDraft() }, gradeLevel.trim()),
                )
                val items = repository.listClasses(state.apiBase, teacherId).items
                authStore.saveTeacherClassroomList(teacherId, items)
                state = state.copy(
                    isSavingClassroom = false,
                    classroomList = items,
                    classroomMessage = saved.message ?: "班级已保存。",
                )
                // The open class takes the saved name and grade and refreshes its cache. A newly
                // created class is opened through requestLoadClassroom, which first asks when the
                // current roster has unsaved edits.
                if (targetId == state.selectedClassroomId) {
                    state = state.copy(className = saved.item.className, gradeLevel = saved.item.gradeLevel ?: state.gradeLevel)
                    authStore.saveTeacherClassroomDetail(teacherId, saved.item, saved.students)
                } else if (!isEditMode) {
                    requestLoadClassroom(targetId)
                }
            } catch (error: Exception) {
                state = state.copy(isSavingClassroom = false, classroomMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * The profile's rename of the current class: its grade and roster stay.
     */
    fun renameSelectedStudentClassroomOverride(className: String) {
        // Does nothing when no class is selected; the current grade and the edit mode keep the
        // roster as saved.
        val classId = state.selectedClassroomId ?: return
        saveClassroomMetadata(classId, state.gradeLevel, className, true)
    }

    /**
     * After the delete the list is fetched again and the last-used id cleared, then the first
     * remaining class, if any, is loaded. An error from either call leaves the selection as it
     * was.
     */
    fun deleteSelectedClassroom() {
        val classId = state.selectedClassroomId ?: return
        val teacherId = state.teacherId
        state = state.copy(isSavingClassroom = true)
        viewModelScope.launch {
            try {
                val response = repository.deleteClassroom(state.apiBase, classId, teacherId)
                val items = repository.listClasses(state.apiBase, teacherId).items
                authStore.saveTeacherClassroomList(teacherId, items)
                authStore.updateLastTeacherClassroomId(teacherId, null)
                clearSelectedClassroom()
                state = state.copy(
                    isSavingClassroom = false,
                    classroomList = items,
                    classroomMessage = response.message ?: "班级已删除。",
                )
                items.firstOrNull()?.let { loadClassroom(it.id) }
            } catch (error: Exception) {
                state = state.copy(isSavingClassroom = false, classroomMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * A new student gets a local id of stu- plus the first eight characters of a random UUID, and
     * a blank code becomes null. The roster is only marked dirty; nothing is sent until it is
     * saved.
     */
    fun addStudent(name: String, code: String) {
        val student = StudentSubmissionDraft(
            studentId = "stu-${UUID.randomUUID().toString().take(8)}",
            studentName = name.trim(),
            studentCode = code.trim().ifBlank { null },
            sourceImageCount = 0,
            pageCount = 0,
        )
        editRoster(state.students + student)
    }

    /**
     * Index-based; an index outside the list leaves the roster unchanged.
     */
    fun removeStudent(index: Int) {
        editRoster(state.students.filterIndexed { i, _ -> i != index })
    }

    fun updateStudentName(index: Int, name: String) {
        editRoster(state.students.mapIndexed { i, student -> if (i == index) StudentNameUpdate(name)(student) else student })
    }

    fun updateStudentCode(index: Int, code: String) {
        editRoster(state.students.mapIndexed { i, student -> if (i == index) StudentCodeUpdate(code)(student) else student })
    }

    /**
     * Archives an active student or makes an archived one active again.
     */
    fun archiveStudent(studentId: String) {
        editRoster(
            state.students.map { student ->
                when {
                    student.studentId != studentId -> student
                    // The archive time is an ISO-8601 UTC text from Instant.toString and is
                    // cleared on reactivation. Any status other than archived, active included, is
                    // archived by the call.
                    student.status == "archived" -> student.copy(status = "active", archivedAt = null)
                    else -> student.copy(status = "archived", archivedAt = Instant.now().toString())
                }
            },
        )
    }

    fun toggleShowArchivedStudents() {
        state = state.copy(showArchivedStudents = !state.showArchivedStudents)
    }

    /**
     * A roster file (text or CSV) read through the resolver: its rows join the roster; skipped
     * rows and a refused file are reported in the helper's words.
     */
    fun importRosterFile(resolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            try {
                // The whole file is read as UTF-8 on the IO dispatcher; a null stream from the
                // resolver becomes the read error.
                val text = withContext(Dispatchers.IO) {
                    resolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
                } ?: throw IOException("无法读取名单文件。")
                val result = parseRosterText(text)
                // Blocking errors stop the import before the roster is touched.
                if (!result.isSuccess) {
                    state = state.copy(classroomMessage = "名单导入失败：${result.blockingErrors.joinToString("；")}")
                    return@launch
                }
                val imported = result.rows.map { row ->
                    StudentSubmissionDraft(
                        studentId = "stu-${UUID.randomUUID().toString().take(8)}",
                        studentName = row.name,
                        studentCode = row.studentNumber,
                        sourceImageCount = 0,
                        pageCount = 0,
                    )
                }
                // Imported rows get fresh local ids, as in addStudent, and are appended after the
                // existing students; names already on the roster are not merged, and the roster
                // stays dirty until saved.
                editRoster(state.students + imported)
                val skipped = result.skippedRows.joinToString("") { "第 ${it.lineNumber} 行：${it.reason}" }
                state = state.copy(
                    classroomMessage = "已导入 ${imported.size} 名学生，保存花名册后生效。" +
                        if (skipped.isBlank()) "" else "跳过 ${result.skippedRows.size} 行：$skipped",
                )
            } catch (error: Exception) {
                state = state.copy(classroomMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * Roster photos go to the server's OCR; the rows wait in the preview for the teacher.
     */
    fun runRosterOcr(resolver: ContentResolver, images: List<LocalImageSelection>) {
        if (images.isEmpty()) return
        // The preview opens at once with no rows and a progress message naming the photo count.
        state = state.copy(
            isRunningRosterOcr = true,
            isRosterOcrPreviewVisible = true,
            rosterOcrPreviewRows = emptyList(),
            rosterOcrMessage = "正在识别 ${images.size} 张名单照片…",
        )
        viewModelScope.launch {
            state = try {
                val response = repository.previewRosterOcr(state.apiBase, images, resolver)
                // Rows without an id get row- plus their position; the third row, if blank,
                // becomes row-2, so every preview row has a key.
                val rows = response.rows.mapIndexed { index, row -> row.copy(id = row.id.ifBlank { "row-$index" }) }
                state.copy(
                    isRunningRosterOcr = false,
                    rosterOcrPreviewRows = rows,
                    rosterOcrMessage = response.message ?: "识别出 ${rows.size} 名学生，请核对后确认导入。",
                )
            } catch (error: Exception) {
                state.copy(isRunningRosterOcr = false, rosterOcrMessage = friendlyApiError(error))
            }
        }
    }

    fun confirmRosterOcrPreview() {
        // Each preview row is appended as a new local student. The code is studentCode when the
        // server gave one, else a non-blank studentNo, else null.
        val imported = state.rosterOcrPreviewRows.map { row ->
            StudentSubmissionDraft(
                studentId = "stu-${UUID.randomUUID().toString().take(8)}",
                studentName = row.name.trim(),
                studentCode = row.studentCode ?: row.studentNo.ifBlank { null },
                sourceImageCount = 0,
                pageCount = 0,
            )
        }
        editRoster(state.students + imported)
        state = state.copy(
            isRosterOcrPreviewVisible = false,
            rosterOcrPreviewRows = emptyList(),
            rosterOcrMessage = "",
            classroomMessage = "已从照片导入 ${imported.size} 名学生，保存花名册后生效。",
        )
    }

    fun dismissRosterOcrPreview() {
        state = state.copy(isRosterOcrPreviewVisible = false, rosterOcrPreviewRows = emptyList(), rosterOcrMessage = "")
    }

    /**
     * The only path for roster edits. Dirty is recomputed by comparing with the saved snapshot, so
     * an edit undone by hand clears the flag again.
     */
    private fun editRoster(students: List<StudentSubmissionDraft>) {
        state = state.copy(students = students, isClassroomRosterDirty = students != state.savedClassroomRosterSnapshot)
    }

    /**
     * Sets the selection, and both the live roster and its saved snapshot, from the server's
     * students, so the roster is clean afterwards. A class without a grade keeps the current
     * grade.
     */
    private fun applyClassroom(classroom: ClassroomRecord, students: List<StudentProfile>) {
        val drafts = students.map { it.toSubmissionDraft() }
        state = state.copy(
            selectedClassroomId = classroom.id,
            classId = classroom.id,
            className = classroom.className,
            gradeLevel = classroom.gradeLevel ?: state.gradeLevel,
            students = drafts,
            savedClassroomRosterSnapshot = drafts,
            isClassroomRosterDirty = false,
        )
    }

    private fun clearSelectedClassroom() {
        state = state.copy(
            selectedClassroomId = null,
            classId = "",
            className = "",
            students = emptyList(),
            savedClassroomRosterSnapshot = emptyList(),
            isClassroomRosterDirty = false,
        )
    }

    /**
     * Suspends instead of launching, so callers such as saveRosterAndSwitch can order it after a
     * save. The last-used id is stored only after a successful load; a failure is shown in the
     * class message and not thrown.
     */
    private suspend fun loadClassroom(classroomId: String) {
        val teacherId = state.teacherId
        state = state.copy(isLoadingClassrooms = true)
        try {
            val detail = repository.loadClassroom(state.apiBase, classroomId, teacherId)
            applyClassroom(detail.item, detail.students)
            state = state.copy(isLoadingClassrooms = false)
            authStore.saveTeacherClassroomDetail(teacherId, detail.item, detail.students)
            authStore.updateLastTeacherClassroomId(teacherId, detail.item.id)
        } catch (error: Exception) {
            state = state.copy(isLoadingClassrooms = false, classroomMessage = friendlyApiError(error))
        }
    }

    /**
     * Saves the roster of the current class; true when the server took it.
     */
    private suspend fun persistClassroomRoster(): Boolean {
        val classId = state.selectedClassroomId
        if (classId == null) {
            state = state.copy(classroomMessage = "请先新建班级，再保存花名册。")
            return false
        }
        val teacherId = state.teacherId
        state = state.copy(isSavingClassroom = true)
        return try {
            // Sends the live roster with the current name and grade. The answer's class and
            // students become the new saved snapshot through applyClassroom, and only that class
            // is replaced in the list, without fetching the list again.
            val saved = repository.saveClassroom(
                state.apiBase,
                classId,
                ClassroomUpsertRequest(teacherId, state.className, state.students.map { it.toClassroomStudentDraft() }, state.gradeLevel),
            )
            applyClassroom(saved.item, saved.students)
            val items = state.classroomList.map { if (it.id == saved.item.id) saved.item else it }
            state = state.copy(isSavingClassroom = false, classroomList = items, classroomMessage = "花名册已保存，共 ${saved.students.size} 名学生。")
            authStore.saveTeacherClassroomDetail(teacherId, saved.item, saved.students)
            authStore.saveTeacherClassroomList(teacherId, items)
            true
        } catch (error: Exception) {
            state = state.copy(isSavingClassroom = false, classroomMessage = friendlyApiError(error))
            false
        }
    }

    /**
     * Server profiles carry no images, so both counts start at 0; status and archive time are
     * kept, so archived students stay archived.
     */
    private fun StudentProfile.toSubmissionDraft() = StudentSubmissionDraft(
        studentId = id,
        studentName = name,
        studentCode = studentCode,
        sourceImageCount = 0,
        pageCount = 0,
        status = status,
        archivedAt = archivedAt,
    )

    /**
     * Only id, name, code and status go to the server; image counts and archive time are left out
     * of the upsert.
     */
    private fun StudentSubmissionDraft.toClassroomStudentDraft() =
        ClassroomStudentDraft(id = studentId, name = studentName, studentCode = studentCode, status = status)

    // Review settings and the assignment prompt

    fun selectTeacherSubject(subject: TeacherSubject) {
        // A subject change recomputes the full score from the current stage and grade, replacing
        // any score the teacher typed.
        state = state.copy(
            teacherSubject = subject,
            language = subject.reviewLanguage(),
            fullScore = subject.defaultReviewFullScore(state.schoolStage, state.gradeLevel),
            reviewSettingsMessage = subject.defaultReviewSettingsMessage(state.schoolStage),
        )
    }

    /**
     * The full score and the hint follow the stage. The grade stays (it is the class's grade too);
     * a grade from another stage just shows no grade chip as selected.
     */
    fun selectSchoolStage(stage: SchoolStage) {
        state = state.copy(
            schoolStage = stage,
            fullScore = state.teacherSubject.defaultReviewFullScore(stage, state.gradeLevel),
            reviewSettingsMessage = state.teacherSubject.defaultReviewSettingsMessage(stage),
        )
    }

    /**
     * The grade text sets the stage through schoolStageFromGradeLevel and keeps the current stage
     * when the text names none. For example, 高二 for Chinese gives Senior and a full score of 60.
     */
    fun updateGradeLevel(gradeLevel: String) {
        val stage = schoolStageFromGradeLevel(gradeLevel, state.schoolStage)
        state = state.copy(
            gradeLevel = gradeLevel,
            schoolStage = stage,
            fullScore = state.teacherSubject.defaultReviewFullScore(stage, gradeLevel),
            reviewSettingsMessage = state.teacherSubject.defaultReviewSettingsMessage(stage),
        )
    }

    /**
     * The first non-blank line is the assignment title; once a context exists, an edit asks for a
     * new one.
     */
    fun updateAssignmentPromptText(text: String) {
        // Once a context exists, any text edit asks for a new one, so saveReviewSettings rebuilds
        // it before saving.
        state = state.copy(
            assignmentPromptText = text,
            assignmentTitle = TrimPromptTitle(text.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()),
            assignmentPromptRequiresRefresh = state.assignmentContext != null,
        )
    }

    fun updateNotes(notes: String) {
        state = state.copy(notes = notes)
    }

    fun updateFullScore(score: String) {
        state = state.copy(fullScore = score)
    }

    fun updateReviewTone(tone: ReviewTone) {
        state = state.copy(reviewTone = tone)
    }

    /**
     * The same image added twice is kept once (the image row is keyed by its URI).
     */
    fun addPromptImages(items: List<LocalImageSelection>) {
        if (items.isEmpty()) return
        // Once a context exists, adding, removing or clearing images also asks for a new context,
        // as a text edit does.
        val images = (state.promptImages + items).distinctBy { it.uriString }
        state = state.copy(
            promptImages = images,
            promptImageMessage = "已添加 ${images.size} 张题目图片。",
            assignmentPromptRequiresRefresh = state.assignmentContext != null,
        )
    }

    fun removePromptImage(uriString: String) {
        val images = state.promptImages.filterNot { it.uriString == uriString }
        // The count message is cleared when the last image goes.
        state = state.copy(
            promptImages = images,
            promptImageMessage = if (images.isEmpty()) "" else "已添加 ${images.size} 张题目图片。",
            assignmentPromptRequiresRefresh = state.assignmentContext != null,
        )
    }

    fun clearPromptImages() {
        state = state.copy(
            promptImages = emptyList(),
            promptImageMessage = "",
            assignmentPromptRequiresRefresh = state.assignmentContext != null,
        )
    }

    fun generateAssignmentPrompt(resolver: ContentResolver) {
        // A blank prompt only shows the default hint and sends nothing.
        // buildCurrentAssignmentContext stores the context; this method only reports its title or
        // the error.
        if (state.assignmentPromptText.isBlank()) {
            state = state.copy(reviewSettingsMessage = state.teacherSubject.defaultReviewSettingsMessage(state.schoolStage))
            return
        }
        state = state.copy(isBuildingAssignmentContext = true, reviewSettingsMessage = "正在生成评分提示词 ...")
        viewModelScope.launch {
            state = try {
                val context = buildCurrentAssignmentContext(resolver)
                state.copy(isBuildingAssignmentContext = false, reviewSettingsMessage = "评分提示词已生成：${context.normalizedTitle}")
            } catch (error: Exception) {
                state.copy(isBuildingAssignmentContext = false, reviewSettingsMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * Builds the context again when there is none or the prompt changed, then creates the draft
     * review schedule (or updates the one being edited) and locks the settings.
     */
    fun saveReviewSettings(resolver: ContentResolver) {
        if (state.assignmentPromptText.isBlank()) {
            state = state.copy(reviewSettingsMessage = state.teacherSubject.defaultReviewSettingsMessage(state.schoolStage))
            return
        }
        state = state.copy(isSubmittingBatch = true, reviewSettingsMessage = "正在保存批改设置 ...")
        viewModelScope.launch {
            state = try {
                // The stored context is reused only when nothing changed since it was built;
                // otherwise it is rebuilt first, so a schedule is never saved with a context that
                // no longer matches the prompt.
                val context = state.assignmentContext?.takeUnless { state.assignmentPromptRequiresRefresh }
                    ?: buildCurrentAssignmentContext(resolver)
                // Taken after the context is built, so the normalised title stored by
                // buildCurrentAssignmentContext is the one sent.
                val current = state
                // A full score that is not a number is sent as null. Only a new schedule, with no
                // editingDraftBatchId, sends today's date; an update sends null for it.
                val response = repository.submitBatch(
                    current.apiBase,
                    BatchCreateRequest(
                        batchId = current.editingDraftBatchId,
                        teacherId = current.teacherId,
                        classId = current.classId,
                        language = current.teacherSubject.reviewLanguage(),
                        assignmentTitle = current.assignmentTitle,
                        notes = current.notes.trim(),
                        submissions = current.students,
                        reviewTone = current.reviewTone.name.lowercase(Locale.ROOT),
                        fullScore = current.fullScore.trim().toIntOrNull(),
                        scheduleDate = if (current.editingDraftBatchId == null) LocalDate.now().toString() else null,
                        assignmentContext = context,
                    ),
                )
                // An answer without a batch is an error, carrying the server's message when there
                // is one.
                val batch = response.batch ?: throw IOException(response.message ?: "批改日程保存失败。")
                // The saved batch moves to the front and any older copy is dropped.
                // editingDraftBatchId then points at it, so the next save updates this schedule
                // instead of creating another.
                val batches = listOf(batch) + state.batchList.filterNot { it.id == batch.id }
                authStore.saveTeacherBatchList(current.teacherId, batches)
                state.copy(
                    isSubmittingBatch = false,
                    reviewSettingsLocked = true,
                    editingDraftBatchId = batch.id,
                    batchList = batches,
                    lastBatchResponse = response,
                    reviewSettingsMessage = "批改设置已保存并锁定：${batch.assignmentTitle}",
                    reviewScheduleMessage = response.message ?: "草稿批改日程已保存。",
                )
            } catch (error: Exception) {
                state.copy(isSubmittingBatch = false, reviewSettingsMessage = friendlyApiError(error))
            }
        }
    }

    fun unlockReviewSettings() {
        state = state.copy(reviewSettingsLocked = false, reviewSettingsMessage = "批改设置已解锁，修改后请重新保存。")
    }

    /**
     * The review preferences sent with a context or a review; for one student the teacher's
     * suggestion for that student is the note, otherwise the notes of the whole assignment.
     */
    fun currentTeacherPreferences(studentId: String? = null): TeacherPreferences {
        val current = state
        val suggestion = studentId?.let { current.studentReviewDrafts[it]?.teacherSuggestion }?.trim().orEmpty()
        // A blank per-student suggestion falls back to the assignment notes, and blank notes give
        // null. The full score is null when the field is not a number.
        return TeacherPreferences(
            subject = current.teacherSubject.reviewLanguage(),
            schoolStage = current.schoolStage.apiValue,
            gradeLevel = current.gradeLevel.trim().ifBlank { null },
            tone = current.reviewTone.name.lowercase(Locale.ROOT),
            toneLabel = current.reviewTone.label,
            fullScore = current.fullScore.trim().toIntOrNull(),
            teacherNote = suggestion.ifBlank { current.notes.trim() }.ifBlank { null },
        )
    }

    private suspend fun buildCurrentAssignmentContext(resolver: ContentResolver): AssignmentContext {
        // The request is built from the state at the call. When the answer arrives, the context
        // and its normalised title are stored, and the old title is kept if the normalised one
        // trims to blank.
        val current = state
        val response = repository.buildAssignmentContext(
            current.apiBase,
            AssignmentContextDraft(
                language = current.teacherSubject.reviewLanguage(),
                assignmentTitle = current.assignmentTitle,
                notes = current.notes.trim(),
                promptText = current.assignmentPromptText.trim(),
                promptImages = current.promptImages,
                teacherPreferences = currentTeacherPreferences(),
            ),
            resolver,
        )
        val context = response.assignmentContext ?: throw IOException(response.message ?: "评分提示词生成失败。")
        state = state.copy(
            assignmentContext = context,
            assignmentTitle = TrimPromptTitle(context.normalizedTitle).ifBlank { current.assignmentTitle },
            // An edit made while the request ran still needs a new context.
            assignmentPromptRequiresRefresh = state.assignmentPromptText != current.assignmentPromptText ||
                state.promptImages != current.promptImages,
        )
        return context
    }

    // Batch review and review schedules

    internal val batchBundleCache: MutableMap<String, LoadedBatchBundle> = ConcurrentHashMap()
    /**
     * Essay details by submission id, kept for the life of the view model; forgetStudentEssays
     * drops a student's entries before a resubmission or a reset so an old review is not shown.
     */
    private val essayDetailCache = ConcurrentHashMap<String, EssayDetail>()
    // One background poll per student submitted on its own; a reset stops it.
    private val studentReviewPollJobs = mutableMapOf<String, Job>()

    /**
     * Applies transform to the student's draft, starting from a default draft when none exists,
     * and writes the map back. All draft changes go through here, so each one starts from the
     * latest state.
     */
    internal fun updateStudentReviewDraft(studentId: String, transform: (StudentReviewDraftState) -> StudentReviewDraftState) {
        val drafts = state.studentReviewDrafts
        state = state.copy(studentReviewDrafts = drafts + (studentId to transform(drafts[studentId] ?: StudentReviewDraftState())))
    }

    internal fun reviewDraft(studentId: String): StudentReviewDraftState =
        state.studentReviewDrafts[studentId] ?: StudentReviewDraftState()

    /**
     * The schedule's notes and prompt tuning notes; with a student, that student's teacher
     * suggestion as well.
     */
    internal fun currentReviewNotes(studentId: String? = null): String {
        val suggestion = studentId?.let { reviewDraft(it).teacherSuggestion.trim() }.orEmpty()
        // Lines are joined with newlines after blanks are dropped. With notes A, no tuning notes
        // and suggestion B, the result is A, then 教师补充：B on the next line.
        return listOf(
            state.notes.trim(),
            state.promptTuningNotes.trim(),
            if (suggestion.isBlank()) "" else "教师补充：$suggestion",
        ).filter { it.isNotBlank() }.joinToString("\n")
    }

    /**
     * review_ready is not terminal: the main review is out but the report is still being made.
     */
    internal fun isTerminalTeacherSubmissionStatus(status: String?): Boolean =
        status?.trim()?.lowercase(Locale.ROOT) in setOf("review_done", "failed", "needs_review", "export_pending", "export_done")

    internal suspend fun loadBatchBundle(batchId: String, forceRefresh: Boolean = false): LoadedBatchBundle =
        coroutineScope { this@MainViewModel.loadBatchBundle(this, forceRefresh, batchId) }

    internal fun hasActiveTeacherReviewJobs(jobs: List<JobRecord>): Boolean =
        jobs.any { it.status.trim().lowercase(Locale.ROOT) in setOf("pending", "running") }

    internal fun rememberBatchBundle(batchId: String, bundle: LoadedBatchBundle, persist: Boolean = true) {
        // Memory is always updated; persist also writes the batch, submissions, jobs and essays to
        // the store under the current teacher.
        batchBundleCache[batchId] = bundle
        if (persist) {
            authStore.saveTeacherBatchDetail(state.teacherId, bundle.batch, bundle.submissions, bundle.jobs, bundle.essays)
        }
    }

    internal suspend fun loadEssayDetailCached(submissionId: String, teacherId: String?): EssayDetail {
        // A remembered detail is returned without a call; entries are removed only through
        // forgetStudentEssays.
        essayDetailCache[submissionId]?.let { return it }
        return repository.loadEssayDetail(state.apiBase, submissionId, teacherId).also { essayDetailCache[submissionId] = it }
    }

    // A student's essays are read again after a new submission or a reset.
    private fun forgetStudentEssays(studentId: String) {
        // Only submissions of the opened batch are known here, so this student's essays in other
        // batches stay cached.
        state.selectedBatchSubmissions.filter { it.studentId == studentId }.forEach { essayDetailCache.remove(it.id) }
    }

    private fun isReviewStudentDisabled(studentId: String): Boolean {
        // A student is disabled when the draft is marked Archived, or when the roster row has any
        // status other than active (ignoring case). A student missing from the roster is judged by
        // the draft alone.
        val student = state.students.firstOrNull { it.studentId == studentId }
        return reviewDraft(studentId).submissionState == StudentSubmissionState.Archived ||
            (student != null && !student.status.equals("active", ignoreCase = true))
    }

    private fun scoreSummaryOf(batch: BatchRecord, submissions: List<SubmissionRecord>): ScheduleScoreSummary {
        // reviewedCount counts submissions with a score. studentCount is the larger of the batch's
        // active count and the distinct submitting students, so 30 active and 32 distinct give 32.
        // Average, highest and lowest are null when nothing is scored, and the class name is blank
        // when the class is missing from the loaded list.
        val scores = submissions.mapNotNull { it.overallScore }
        return ScheduleScoreSummary(
            batchId = batch.id,
            assignmentTitle = batch.assignmentTitle,
            classId = batch.classId,
            className = state.classroomList.firstOrNull { it.id == batch.classId }?.className.orEmpty(),
            reviewedCount = scores.size,
            studentCount = maxOf(batch.activeStudentCount, submissions.map { it.studentId }.distinct().size),
            averageScore = scores.takeIf { it.isNotEmpty() }?.average(),
            highestScore = scores.maxOrNull(),
            lowestScore = scores.minOrNull(),
        )
    }

    private fun applyOpenedBatchBundle(bundle: LoadedBatchBundle) {
        // Shows a bundle as the opened schedule and replaces the batch's row in the list. Callers
        // check the opened id first, because a poll can finish after another schedule was opened.
        state = state.copy(
            selectedBatch = bundle.batch,
            selectedBatchSubmissions = bundle.submissions,
            selectedBatchJobs = bundle.jobs,
            selectedBatchEssayDetails = bundle.essays,
            scheduleScoreSummary = scoreSummaryOf(bundle.batch, bundle.submissions),
            batchList = state.batchList.map { if (it.id == bundle.batch.id) bundle.batch else it },
        )
    }

    /**
     * Lists every schedule of the teacher (drafts and published) and works out the score
     * summaries of each schedule and of the current class.
     */
    fun refreshScheduleScoreSummary() {
        state = state.copy(isLoadingScheduleScoreSummary = true, isLoadingClassroomScoreSummary = true)
        viewModelScope.launch {
            try {
                val teacherId = state.teacherId
                val batches = repository.listBatches(state.apiBase, null, teacherId).items.sortedWith(ScheduleBatchUpdatedAtComparator())
                authStore.saveTeacherBatchList(teacherId, batches)
                state = state.copy(batchList = batches)
                // Bundles load in parallel, at most six at a time. A failed load gives null, and
                // that schedule is summarised with no submissions instead of failing the whole
                // refresh.
                val semaphore = Semaphore(MAX_BATCH_REVIEW_CONCURRENCY)
                val bundles = batches.map { batch ->
                    async { semaphore.withPermit { runCatching { loadBatchBundle(batch.id) }.getOrNull() } }
                }.awaitAll()
                // awaitAll keeps the order of batches, so bundles[index] belongs to
                // batches[index]. Summaries are ordered through ScheduleSortStampComparator by
                // schedule date, or by update time when undated.
                val summaries = batches.mapIndexed { index, batch ->
                    ScheduleSummaryBundle(
                        summary = scoreSummaryOf(batch, bundles[index]?.submissions.orEmpty()),
                        sortStamp = batch.scheduleDate ?: batch.updatedAt,
                    )
                }.sortedWith(ScheduleSortStampComparator()).map { it.summary }
                // The class figures use the open class id, else the selected classroom id, and
                // pool the submissions of every schedule of that class.
                val classId = state.classId.ifBlank { state.selectedClassroomId.orEmpty() }
                val classScores = batches.indices
                    .filter { batches[it].classId == classId }
                    .flatMap { bundles[it]?.submissions.orEmpty() }
                val scores = classScores.mapNotNull { it.overallScore }
                // The single summary shown is that of the opened schedule, else the first, else an
                // empty one.
                state = state.copy(
                    isLoadingScheduleScoreSummary = false,
                    isLoadingClassroomScoreSummary = false,
                    scheduleScoreSummaries = summaries,
                    scheduleScoreSummary = summaries.firstOrNull { it.batchId == state.openedReviewBatchId } ?: summaries.firstOrNull() ?: ScheduleScoreSummary(),
                    scheduleScoreSummaryMessage = if (summaries.isEmpty()) "暂无可统计的批改日程。" else "共 ${summaries.size} 个批改日程。",
                    classroomScoreSummary = ClassroomScoreSummary(
                        reviewedCount = scores.size,
                        studentCount = classScores.map { it.studentId }.distinct().size,
                        averageScore = scores.takeIf { it.isNotEmpty() }?.average(),
                        highestScore = scores.maxOrNull(),
                        lowestScore = scores.minOrNull(),
                    ),
                    classroomScoreSummaryMessage = if (scores.isEmpty()) "暂无分数统计。" else "本班已批改 ${scores.size} 篇。",
                )
            } catch (error: Exception) {
                state = state.copy(
                    isLoadingScheduleScoreSummary = false,
                    isLoadingClassroomScoreSummary = false,
                    scheduleScoreSummaryMessage = friendlyApiError(error),
                )
            }
        }
    }

    fun appendImagesForStudent(studentId: String, images: List<LocalImageSelection>, replace: Boolean) {
        // A disabled student only gets a notice. With replace the images are emptied first, then
        // the new ones are merged in through AppendImagesMerge.
        if (isReviewStudentDisabled(studentId)) {
            updateStudentReviewDraft(studentId, AppendImagesDisabledNotice)
            return
        }
        if (replace) updateStudentReviewDraft(studentId) { it.copy(images = emptyList()) }
        updateStudentReviewDraft(studentId, AppendImagesMerge(images))
    }

    fun removeImageForStudent(studentId: String, uriString: String) {
        updateStudentReviewDraft(studentId, if (isReviewStudentDisabled(studentId)) RemoveImageDisabledUpdate else RemoveImageUpdate(uriString))
    }

    fun clearImagesForStudent(studentId: String) {
        updateStudentReviewDraft(studentId, if (isReviewStudentDisabled(studentId)) ClearImagesDisabledNotice else ClearImagesEmpty)
    }

    fun updateTeacherSuggestionForStudent(studentId: String, suggestion: String) {
        updateStudentReviewDraft(studentId, if (isReviewStudentDisabled(studentId)) StudentDisabledDraftUpdate else TeacherSuggestionDraftUpdate(suggestion))
    }

    fun submitImageReviewForStudent(studentId: String, resolver: ContentResolver) {
        // Checks run in order: an opened draft schedule, the student on the roster, not disabled,
        // at least one image. Each failure only writes a notice to that student's draft.
        val batch = state.selectedBatch?.takeIf { it.id == state.openedReviewBatchId && it.publishStatus == "draft" }
        if (batch == null) {
            updateStudentReviewDraft(studentId, NoDraftScheduleNotice)
            return
        }
        val student = state.students.firstOrNull { it.studentId == studentId }
        if (student == null) {
            updateStudentReviewDraft(studentId, ReviewStudentNotFoundNotice)
            return
        }
        if (isReviewStudentDisabled(studentId)) {
            updateStudentReviewDraft(studentId, ReviewStudentDisabledNotice)
            return
        }
        val images = reviewDraft(studentId).images
        if (images.isEmpty()) {
            updateStudentReviewDraft(studentId, NoReviewImagesNotice)
            return
        }
        // The student's running poll is stopped and cached essays dropped before sending, so an
        // old poll cannot overwrite the status of the new submission.
        studentReviewPollJobs.remove(studentId)?.cancel()
        forgetStudentEssays(studentId)
        updateStudentReviewDraft(studentId, ReviewSubmitStartedUpdate)
        viewModelScope.launch {
            val response = try {
                // The batch's class id is used, else the current class; the context in state wins
                // over the one stored with the batch.
                repository.submitImageReview(
                    state.apiBase,
                    ImageReviewDraft(
                        batchId = batch.id,
                        teacherId = state.teacherId.trim(),
                        classId = batch.classId.ifBlank { state.classId.trim() },
                        language = state.teacherSubject.reviewLanguage(),
                        assignmentTitle = batch.assignmentTitle,
                        notes = currentReviewNotes(studentId),
                        student = student,
                        images = images,
                        promptImages = state.promptImages,
                        teacherPreferences = currentTeacherPreferences(studentId),
                        assignmentContext = state.assignmentContext ?: batch.assignmentContext,
                    ),
                    resolver,
                )
            } catch (error: Exception) {
                updateStudentReviewDraft(studentId, ReviewNotQueuedUpdate(friendlyApiError(error)))
                return@launch
            }
            response.teacherMembership?.let { applyTeacherMembership(it) }
            val submissionId = response.adminRecord?.submissionId.orEmpty()
            // A background acceptance needs status grading and a submission id. A review result
            // returned at once also counts; an answer with neither is reported as not queued.
            val backgroundAccepted = response.status.equals("grading", ignoreCase = true) && submissionId.isNotBlank()
            if (!backgroundAccepted && response.reviewResult == null) {
                updateStudentReviewDraft(studentId, ReviewNotQueuedUpdate(response.message ?: "服务器没有返回批改任务。"))
                return@launch
            }
            val hint = if (backgroundAccepted) "已提交后台批改，完成后自动刷新结果。" else "批改完成。"
            updateStudentReviewDraft(studentId, ReviewSubmitAcceptedUpdate(hint, backgroundAccepted, response))
            // The bundle is reloaded and shown only while this schedule is still open; a failed
            // reload is ignored.
            runCatching { loadBatchBundle(batch.id, true) }.getOrNull()
                ?.takeIf { it.batch.id == state.openedReviewBatchId }
                ?.let(::applyOpenedBatchBundle)
            if (backgroundAccepted) {
                // The poll runs as a child of this coroutine and is stored by student id, so a
                // resubmit or a reset can cancel it.
                studentReviewPollJobs[studentId] = launch { pollStudentReviewUntilDone(studentId, submissionId, batch.id) }
            }
        }
    }

    private suspend fun pollStudentReviewUntilDone(studentId: String, submissionId: String, batchId: String) {
        // Each round waits 5 s, then reloads the bundle, for at most 240 rounds. A failed load
        // writes PollRefreshFailedUpdate and return@repeat goes on to the next round. Otherwise
        // the bundle is shown if its schedule is open and the submission's state is passed to the
        // draft; a terminal status removes the job, refreshes the score summaries and returns.
        // After the last round the job is removed and the draft told the review is still running.
        repeat(BACKGROUND_REVIEW_POLL_ATTEMPTS) { index ->
            delay(BACKGROUND_REVIEW_POLL_DELAY_MS)
            val bundle = runCatching { loadBatchBundle(batchId, true) }.getOrNull()
            if (bundle == null) {
                updateStudentReviewDraft(studentId, PollRefreshFailedUpdate)
                return@repeat
            }
            if (bundle.batch.id == state.openedReviewBatchId) applyOpenedBatchBundle(bundle)
            val submission = bundle.submissions.firstOrNull { it.id == submissionId }
            val terminal = isTerminalTeacherSubmissionStatus(submission?.status)
            val reviewReady = submission?.status.equals("review_ready", ignoreCase = true)
            updateStudentReviewDraft(studentId, PollStatusUpdate(terminal, submission, reviewReady, index))
            if (terminal) {
                studentReviewPollJobs.remove(studentId)
                refreshScheduleScoreSummary()
                return
            }
        }
        studentReviewPollJobs.remove(studentId)
        updateStudentReviewDraft(studentId, PollStillRunningUpdate)
    }

    /**
     * Sends every active student with images who is not submitting or still queued (within
     * REVIEW_QUEUE_LOCK_TTL_MS), in chunks of MAX_BATCH_REVIEW_CONCURRENCY students with at most
     * MAX_BATCH_REVIEW_UPLOAD_CHUNKS_IN_FLIGHT chunks uploading at once; then polls the batch.
     */
    fun submitAllImageReviews(resolver: ContentResolver) {
        val batch = state.selectedBatch?.takeIf { it.id == state.openedReviewBatchId && it.publishStatus == "draft" }
        if (batch == null) {
            state = state.copy(reviewQueueMessage = "请先进入一个草稿批改日程。")
            return
        }
        val now = System.currentTimeMillis()
        val pendingStudents = state.students.filter { student ->
            val draft = reviewDraft(student.studentId)
            // Queued counts only while the mark is younger than the lock TTL; a mark from 50
            // minutes ago is past 45, so the student is sent again. A queued flag without a time
            // never blocks.
            val queued = draft.isBackgroundQueued && draft.backgroundQueuedAtMillis?.let { now - it < REVIEW_QUEUE_LOCK_TTL_MS } == true
            !isReviewStudentDisabled(student.studentId) && draft.images.isNotEmpty() && !draft.isSubmitting && !queued
        }.map { it.studentId to it }
        if (pendingStudents.isEmpty()) {
            state = state.copy(reviewQueueMessage = "没有可提交的学生：请先为学生上传作文图片，已在批改中的学生不会重复提交。")
            return
        }
        // Before any upload, each chosen student's old poll is cancelled, their cached essays
        // dropped and their draft marked started, as for a single submit.
        pendingStudents.forEach { (studentId, _) ->
            studentReviewPollJobs.remove(studentId)?.cancel()
            forgetStudentEssays(studentId)
            updateStudentReviewDraft(studentId, ReviewSubmitStartedUpdate)
        }
        state = state.copy(isSubmittingBatch = true, reviewQueueMessage = "正在提交 ${pendingStudents.size} 名学生的作文 ...")
        viewModelScope.launch {
            // For 14 students the chunks hold 6, 6 and 2. All three tasks launch at once, but the
            // semaphore lets at most 3 of them upload together.
            val chunks = pendingStudents.chunked(MAX_BATCH_REVIEW_CONCURRENCY)
            val uploadSemaphore = Semaphore(MAX_BATCH_REVIEW_UPLOAD_CHUNKS_IN_FLIGHT)
            // The counters, the accepted id set and the target map are shared by every chunk task;
            // the targets collected in acceptedReviewTargets decide whether polling follows.
            val failureCount = Ref.IntRef()
            val successCount = Ref.IntRef()
            val completedCount = Ref.IntRef()
            val acceptedStudentIds = mutableSetOf<String>()
            val acceptedReviewTargets = linkedMapOf<String, TeacherReviewPollTarget>()
            chunks.mapIndexed { chunkIndex, chunk ->
                launch {
                    SubmitChunkUploadTask(
                        uploadSemaphore, this@MainViewModel, chunkIndex, chunks, chunk, batch,
                        state.assignmentContext ?: batch.assignmentContext, resolver, failureCount, successCount,
                        completedCount, acceptedStudentIds, acceptedReviewTargets, pendingStudents,
                    ).run()
                }
            }.joinAll()
            // joinAll waits for every chunk, so the busy flag is cleared and the bundle reloaded
            // only after the last upload answers.
            state = state.copy(isSubmittingBatch = false)
            runCatching { loadBatchBundle(batch.id, true) }.getOrNull()
                ?.takeIf { it.batch.id == state.openedReviewBatchId }
                ?.let(::applyOpenedBatchBundle)
            // Only students that ended up in acceptedReviewTargets are polled, through
            // pollTeacherBatchImageReviewsUntilDone.
            if (acceptedReviewTargets.isNotEmpty()) {
                pollTeacherBatchImageReviewsUntilDone(this@MainViewModel, acceptedReviewTargets, batch.id)
            }
        }
    }

    fun openLatestReviewEssayForStudent(studentId: String) {
        // The student's first submission under SubmissionUpdatedAtComparator is taken; only a
        // terminal status opens it, and anything else clears the viewer with a notice.
        val latest = state.selectedBatchSubmissions.filter { it.studentId == studentId }.sortedWith(SubmissionUpdatedAtComparator()).firstOrNull()
        if (latest == null || !isTerminalTeacherSubmissionStatus(latest.status)) {
            state = state.copy(selectedReviewEssayId = null, selectedReviewEssayDetail = null, isLoadingReviewEssay = false, reviewEssayMessage = "该学生还没有批改完成的作文。")
            return
        }
        state = state.copy(selectedReviewEssayId = latest.id, selectedReviewEssayDetail = null, isLoadingReviewEssay = true, reviewEssayMessage = "正在加载 ${latest.studentName} 的批改结果 ...")
        viewModelScope.launch {
            state = try {
                // A detail already in the opened bundle is used when its updatedAt matches;
                // otherwise it comes from the essay cache or the server. If another essay was
                // selected meanwhile, the result is dropped.
                val detail = state.selectedBatchEssayDetails.firstOrNull { it.submission.id == latest.id && it.submission.updatedAt == latest.updatedAt }
                    ?: loadEssayDetailCached(latest.id, state.teacherId)
                if (state.selectedReviewEssayId != latest.id) return@launch
                state.copy(selectedReviewEssayDetail = detail, isLoadingReviewEssay = false, reviewEssayMessage = "${latest.studentName} · ${detail.assignmentTitle ?: state.selectedBatch?.assignmentTitle.orEmpty()}")
            } catch (error: Exception) {
                state.copy(isLoadingReviewEssay = false, reviewEssayMessage = friendlyApiError(error))
            }
        }
    }

    fun resetStudentReview(studentId: String) {
        // Refused while the student is being submitted. After the server resets, the local poll is
        // cancelled, cached essays dropped and the queue flags cleared, so submitAllImageReviews
        // will send this student again.
        val batch = state.selectedBatch?.takeIf { it.id == state.openedReviewBatchId }
        if (batch == null) {
            updateStudentReviewDraft(studentId) { it.copy(lastMessage = "请先打开一个批改日程。") }
            return
        }
        if (reviewDraft(studentId).isSubmitting) {
            updateStudentReviewDraft(studentId) { it.copy(lastMessage = "正在提交该学生的作文，提交完成后再重置。") }
            return
        }
        viewModelScope.launch {
            try {
                val response = repository.resetBatchStudentReview(state.apiBase, batch.id, studentId, state.teacherId)
                studentReviewPollJobs.remove(studentId)?.cancel()
                forgetStudentEssays(studentId)
                updateStudentReviewDraft(studentId) {
                    it.copy(
                        lastMessage = response.message ?: "已重置该学生的批改，可以重新上传并提交。",
                        lastResponse = null,
                        isSubmitting = false,
                        isBackgroundQueued = false,
                        backgroundQueuedAtMillis = null,
                    )
                }
                runCatching { loadBatchBundle(batch.id, true) }.getOrNull()
                    ?.takeIf { it.batch.id == state.openedReviewBatchId }
                    ?.let(::applyOpenedBatchBundle)
            } catch (error: Exception) {
                updateStudentReviewDraft(studentId) { it.copy(lastMessage = "重置失败：${friendlyApiError(error)}") }
            }
        }
    }

    fun publishSelectedReviewBatch() {
        // Refused without an opened schedule, or while any job is pending or running. The
        // published batch comes from the answer's batch, else item, else a local copy marked
        // published. The list is fetched again, falling back to the local list with that batch
        // replaced.
        val batch = state.selectedBatch?.takeIf { it.id == state.openedReviewBatchId }
        if (batch == null) {
            state = state.copy(reviewScheduleMessage = "请先打开一个批改日程。")
            return
        }
        if (hasActiveTeacherReviewJobs(state.selectedBatchJobs)) {
            state = state.copy(reviewScheduleMessage = "还有作文在后台批改中，全部完成后再发布。")
            return
        }
        viewModelScope.launch {
            try {
                val response = repository.publishBatch(state.apiBase, batch.id, state.teacherId)
                val published = response.batch ?: response.item ?: batch.copy(publishStatus = "published")
                val batches = runCatching { repository.listBatches(state.apiBase, null, state.teacherId).items }
                    .getOrDefault(state.batchList.map { if (it.id == published.id) published else it })
                    .sortedWith(PublishBatchUpdatedAtComparator())
                applyBatchPublishState(published, batches, response.message ?: "已发布给学生。")
            } catch (error: Exception) {
                state = state.copy(reviewScheduleMessage = "发布失败：${friendlyApiError(error)}")
            }
        }
    }

    fun retractSelectedReviewBatch() {
        // Without an opened schedule nothing happens; the draft batch comes from the answer's
        // batch, else item, else a local copy marked draft.
        val batch = state.selectedBatch?.takeIf { it.id == state.openedReviewBatchId } ?: return
        viewModelScope.launch {
            try {
                val response = repository.retractBatch(state.apiBase, batch.id, state.teacherId)
                val draft = response.batch ?: response.item ?: batch.copy(publishStatus = "draft")
                applyBatchPublishState(draft, state.batchList.map { if (it.id == draft.id) draft else it }, response.message ?: "已撤回发布。")
            } catch (error: Exception) {
                state = state.copy(reviewScheduleMessage = "撤回失败：${friendlyApiError(error)}")
            }
        }
    }

    /** A publish or retract answered: the batch's bundle is stale, the list is kept and saved. */
    private fun applyBatchPublishState(updated: BatchRecord, batches: List<BatchRecord>, message: String) {
        batchBundleCache.remove(updated.id)
        authStore.saveTeacherBatchList(state.teacherId, batches)
        state = state.copy(
            selectedBatch = if (state.selectedBatch?.id == updated.id) updated else state.selectedBatch,
            batchList = batches,
            reviewScheduleMessage = message,
            // A published schedule is no longer a draft: the next save of the settings creates a new one.
            editingDraftBatchId = state.editingDraftBatchId.takeUnless { it == updated.id && updated.publishStatus != "draft" },
        )
    }

    fun openReviewSchedule(batchId: String) {
        // openedReviewBatchId is set before loading, so opening another schedule meanwhile makes
        // this result be dropped. The bundle is always fetched fresh.
        state = state.copy(
            openedReviewBatchId = batchId,
            isLoadingReviewSchedule = true,
            reviewScheduleMessage = "正在加载批改日程 ...",
        )
        viewModelScope.launch {
            state = try {
                val bundle = loadBatchBundle(batchId, true)
                // return@launch skips the assignment, leaving the loading flag and message to the
                // newer open.
                if (state.openedReviewBatchId != batchId) return@launch
                applyOpenedBatchBundle(bundle)
                state.copy(
                    isLoadingReviewSchedule = false,
                    reviewScheduleMessage = "「${bundle.batch.assignmentTitle}」：已批改 ${bundle.batch.reviewedCount}/${bundle.submissions.size} 份。",
                )
            } catch (error: Exception) {
                state.copy(isLoadingReviewSchedule = false, reviewScheduleMessage = friendlyApiError(error))
            }
        }
    }

    fun closeReviewScheduleWorkspace() {
        // Clears the opened schedule and its essay viewer, then refreshes the summaries; students'
        // review drafts stay as they are.
        state = state.copy(
            openedReviewBatchId = null,
            selectedBatch = null,
            selectedBatchSubmissions = emptyList(),
            selectedBatchJobs = emptyList(),
            selectedBatchEssayDetails = emptyList(),
            selectedReviewEssayId = null,
            selectedReviewEssayDetail = null,
            isLoadingReviewSchedule = false,
        )
        refreshScheduleScoreSummary()
    }

    fun renameReviewSchedule(batchId: String, newName: String) {
        // An answer without a batch ends the call quietly with no message.
        viewModelScope.launch {
            try {
                val response = repository.updateBatchTitle(state.apiBase, batchId, state.teacherId, newName.trim())
                val renamed = response.batch ?: return@launch
                // The cached bundle is dropped, and the new title goes into the list, the opened
                // batch and the summaries without reloading them.
                batchBundleCache.remove(batchId)
                val batches = state.batchList.map { if (it.id == batchId) renamed else it }
                authStore.saveTeacherBatchList(state.teacherId, batches)
                state = state.copy(
                    batchList = batches,
                    selectedBatch = if (state.selectedBatch?.id == batchId) renamed else state.selectedBatch,
                    scheduleScoreSummaries = state.scheduleScoreSummaries.map { if (it.batchId == batchId) it.copy(assignmentTitle = renamed.assignmentTitle) else it },
                    reviewScheduleMessage = "已重命名为「${renamed.assignmentTitle}」。",
                )
            } catch (error: Exception) {
                state = state.copy(reviewScheduleMessage = "重命名失败：${friendlyApiError(error)}")
            }
        }
    }

    // Exports and the teacher's student history

    /**
     * One summary per student of the current class roster (with no essays yet too), then any other
     * student the teacher's submissions name; each with the count, the latest essay and its score.
     */
    fun refreshTeacherStudentHistory() {
        state = state.copy(isLoadingTeacherStudentHistory = true, teacherStudentHistoryMessage = "正在加载学生历史档案…")
        viewModelScope.launch {
            state = try {
                // Class filter: the selected classroom, else classId, null when both are blank.
                val classId = state.selectedClassroomId?.takeIf { it.isNotBlank() } ?: state.classId.takeIf { it.isNotBlank() }
                // A saved schedule holds a "scheduled" placeholder per student until an essay is handed in.
                val submissions = repository.listSubmissions(state.apiBase, includeDraft = true, classId = classId, teacherId = state.teacherId)
                    .items.filterNot { it.status == "scheduled" }.sortedWith(SubmissionUpdatedAtComparator())
                val roster = state.students
                // A submission belongs to the roster student with its id, else to a student by its code.
                val byStudent = submissions.groupBy { submission ->
                    roster.firstOrNull { it.studentId == submission.studentId }?.studentId
                        ?: roster.firstOrNull { !it.studentCode.isNullOrBlank() && it.studentCode == submission.studentCode }?.studentId
                        ?: submission.studentId
                }
                // After the sort, the first submission of each group is its latest, so only those
                // ids go to loadLatestDetailMap, with six permits.
                val latestDetails = loadLatestDetailMap(byStudent.values.map { it.first().id }, Semaphore(MAX_BATCH_REVIEW_CONCURRENCY))
                // Score and title prefer the loaded detail over the list row; the publish time is
                // the latest submission's update time, and only when its schedule is published.
                fun summary(studentId: String, name: String, code: String?, status: String): TeacherStudentHistorySummary {
                    val essays = byStudent[studentId].orEmpty()
                    val latest = essays.firstOrNull()
                    val detail = latest?.let { latestDetails[it.id] }
                    return TeacherStudentHistorySummary(
                        studentId = studentId,
                        studentName = name,
                        studentCode = code,
                        studentStatus = status,
                        submissionCount = essays.size,
                        latestSubmission = latest,
                        latestScore = detail?.reviewResult?.overallScore ?: latest?.overallScore,
                        latestAssignmentTitle = detail?.assignmentTitle ?: latest?.assignmentTitle,
                        latestPublishedAt = latest?.takeIf { (detail?.batchPublishStatus ?: it.batchPublishStatus) == "published" }?.updatedAt,
                    )
                }
                val rosterIds = roster.map { it.studentId }.toSet()
                // Roster students come first, in roster order, including those with no essays;
                // then every other group, named after its first essay and marked active.
                val summaries = roster.map { summary(it.studentId, it.studentName, it.studentCode, it.status) } +
                    byStudent.filterKeys { it !in rosterIds }.map { (studentId, essays) ->
                        summary(studentId, essays.first().studentName, essays.first().studentCode, "active")
                    }
                state.copy(
                    isLoadingTeacherStudentHistory = false,
                    teacherStudentHistory = summaries,
                    teacherStudentHistoryMessage = if (summaries.isEmpty()) {
                        "还没有学生历史档案。批改完成后，学生的作文会出现在这里。"
                    } else {
                        "共 ${summaries.size} 名学生，${submissions.size} 篇作文。"
                    },
                )
            } catch (error: Exception) {
                state.copy(isLoadingTeacherStudentHistory = false, teacherStudentHistoryMessage = "加载历史档案失败：${friendlyApiError(error)}")
            }
        }
    }

    /** Opens the history dialog of one student: their essays, newest first, with every review loaded. */
    fun openTeacherStudentHistory(studentId: String) {
        val name = state.teacherStudentHistory.firstOrNull { it.studentId == studentId }?.studentName
            ?: state.students.firstOrNull { it.studentId == studentId }?.studentName
            ?: studentId
        state = state.copy(
            teacherStudentHistoryDialogStudentId = studentId,
            teacherStudentHistoryDialogStudentName = name,
            isLoadingTeacherStudentHistoryDialog = true,
            teacherStudentHistoryDialogMessage = "正在加载${name}的作文…",
            teacherStudentHistoryDialogSubmissions = emptyList(),
            teacherStudentHistoryDialogSelectedSubmissionId = null,
            teacherStudentHistoryDialogEssayDetail = null,
            teacherStudentHistoryDialogEssayDetails = emptyMap(),
        )
        viewModelScope.launch {
            // The result is built into next first and applied only while the dialog still shows
            // this student.
            val next = try {
                val submissions = repository.listSubmissions(state.apiBase, includeDraft = true, teacherId = state.teacherId, studentId = studentId)
                    .items.filterNot { it.status == "scheduled" }.sortedWith(SubmissionUpdatedAtComparator())
                val details = coroutineScope { loadSubmissionDetailMap(submissions, Semaphore(MAX_BATCH_REVIEW_CONCURRENCY), this@MainViewModel) }
                state.copy(
                    isLoadingTeacherStudentHistoryDialog = false,
                    teacherStudentHistoryDialogSubmissions = submissions,
                    teacherStudentHistoryDialogEssayDetails = details,
                    teacherStudentHistoryDialogMessage = if (submissions.isEmpty()) {
                        "${name}还没有批改记录。"
                    } else {
                        "共 ${submissions.size} 篇作文，点选一篇查看批改详情。"
                    },
                )
            } catch (error: Exception) {
                state.copy(isLoadingTeacherStudentHistoryDialog = false, teacherStudentHistoryDialogMessage = "加载失败：${friendlyApiError(error)}")
            }
            // A dialog closed or opened for another student meanwhile keeps its own state.
            if (state.teacherStudentHistoryDialogStudentId == studentId) state = next
        }
    }

    fun selectTeacherStudentHistoryEssay(essayId: String) {
        // A known detail is shown at once without a call. Otherwise it loads through the essay
        // cache and is added to the dialog's map, and it is applied only if the same essay is
        // still selected.
        val known = state.teacherStudentHistoryDialogEssayDetails[essayId]
        state = state.copy(
            teacherStudentHistoryDialogSelectedSubmissionId = essayId,
            teacherStudentHistoryDialogEssayDetail = known,
            isLoadingTeacherStudentHistoryDialog = known == null,
        )
        if (known != null) return
        viewModelScope.launch {
            val next = try {
                val detail = loadEssayDetailCached(essayId, state.teacherId)
                state.copy(
                    isLoadingTeacherStudentHistoryDialog = false,
                    teacherStudentHistoryDialogEssayDetail = detail,
                    teacherStudentHistoryDialogEssayDetails = state.teacherStudentHistoryDialogEssayDetails + (essayId to detail),
                )
            } catch (error: Exception) {
                state.copy(isLoadingTeacherStudentHistoryDialog = false, teacherStudentHistoryDialogMessage = "这篇作文暂时没有批改详情：${friendlyApiError(error)}")
            }
            if (state.teacherStudentHistoryDialogSelectedSubmissionId == essayId) state = next
        }
    }

    fun dismissTeacherStudentHistoryDialog() {
        state = state.copy(
            teacherStudentHistoryDialogStudentId = null,
            teacherStudentHistoryDialogStudentName = null,
            isLoadingTeacherStudentHistoryDialog = false,
            teacherStudentHistoryDialogMessage = "",
            teacherStudentHistoryDialogSubmissions = emptyList(),
            teacherStudentHistoryDialogSelectedSubmissionId = null,
            teacherStudentHistoryDialogEssayDetail = null,
            teacherStudentHistoryDialogEssayDetails = emptyMap(),
        )
    }

    fun beginExportOpen(label: String) {
        // Paired with finishExportOpen around one export: begin sets the busy flag and the label,
        // finish clears the flag and shows the result.
        state = state.copy(isPreparingExport = true, activeExportLabel = label, exportOpenMessage = "")
    }

    fun finishExportOpen(message: String) {
        state = state.copy(isPreparingExport = false, exportOpenMessage = message)
    }

    /** Closes the message an export left. */
    fun clearExportOpenMessage() {
        state = state.copy(exportOpenMessage = "", activeExportLabel = null)
    }

    /** The opened review schedule as one file ("PDF" or "DOCX"), through an export job. */
    suspend fun downloadBatchExportBundle(cacheDir: File, formatLabel: String): DownloadedExportFile {
        // Uses the opened schedule, else the selected batch.
        val batchId = state.openedReviewBatchId ?: state.selectedBatch?.id ?: throw IOException("请先打开一个批改日程。")
        val label = formatLabel.uppercase(Locale.ROOT)
        // The uppercased label decides which file of the finished job is downloaded: PDF takes the
        // pdf file, any other label the docx file.
        return downloadFromExportJob(cacheDir, label) { repository.createBatchExportBundle(state.apiBase, batchId, state.teacherId) }
    }

    /**
     * A file the server already made is downloaded at once; otherwise an export job is started for
     * the essay (submissionId) or the self-practice attempt (practiceAttemptId).
     */
    suspend fun downloadExportFile(
        cacheDir: File,
        label: String,
        record: ExportFileRecord?,
        submissionId: String?,
        practiceAttemptId: String?,
    ): DownloadedExportFile {
        // A record that already has a URL is downloaded directly, without starting a job.
        if (!record?.url.isNullOrBlank()) return repository.downloadExportFile(state.apiBase, record, label, cacheDir)
        // The teacher id is sent only in the teacher role; a student's essay export goes without
        // it.
        val teacherId = state.teacherId.takeIf { state.appRole == AppRole.Teacher }
        return when {
            !submissionId.isNullOrBlank() -> downloadFromExportJob(cacheDir, label) {
                repository.createEssayExportBundle(state.apiBase, submissionId, teacherId)
            }
            !practiceAttemptId.isNullOrBlank() -> downloadFromExportJob(cacheDir, label) {
                repository.createStudentPracticeExportBundle(state.apiBase, practiceAttemptId, state.studentLookupId)
            }
            else -> throw IOException("当前没有可导出的 $label 文件。")
        }
    }

    private suspend fun downloadFromExportJob(
        cacheDir: File,
        label: String,
        start: suspend () -> ExportBundleResponse,
    ): DownloadedExportFile {
        // Errors from starting or polling the job become an IOException with the friendly text.
        // CancellationException is rethrown as it is, so cancelling the caller stops the wait
        // instead of reporting an error.
        val files = try {
            awaitExportFiles(start())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw IOException(friendlyApiError(error), error)
        }
        val record = if (label.equals("PDF", ignoreCase = true)) files.pdf else files.docx
        return repository.downloadExportFile(state.apiBase, record, label, cacheDir)
    }

    /** Polls the job every [delayMs] until it is done, failed or [attempts] polls have passed. */
    internal suspend fun awaitExportFiles(
        first: ExportBundleResponse,
        attempts: Int = EXPORT_JOB_POLL_ATTEMPTS,
        delayMs: Long = EXPORT_JOB_POLL_DELAY_MS,
    ): ExportFiles {
        var job = first
        var polls = 0
        while (true) {
            // The first answer is checked before any wait, so a job already done needs no poll.
            // The timeout text derives its seconds from attempts × delay: 90 × 2000 ms gives 180.
            // A missing job id ends the loop with an error.
            exportJobFiles(job)?.let { return it }
            if (polls >= attempts) throw IOException("导出超时：服务器 ${attempts * delayMs / 1000} 秒内没有生成文件，请稍后重试。")
            val jobId = job.exportJobId?.takeIf { it.isNotBlank() } ?: throw IOException("服务器没有返回导出任务编号。")
            delay(delayMs)
            polls += 1
            job = repository.getExportJob(state.apiBase, jobId)
        }
    }

    /** The files of a finished job, null while it is queued or running; a failed job throws. */
    internal fun exportJobFiles(job: ExportBundleResponse): ExportFiles? {
        // The status is trimmed and lowercased. A completed job must carry a pdf or a docx. A
        // failed one throws its error, else its message, else a default. Any other status, null
        // included, means keep waiting.
        return when (job.exportStatus?.trim()?.lowercase(Locale.ROOT)) {
            "completed", "done", "succeeded", "export_done" ->
                job.files?.takeIf { it.pdf != null || it.docx != null } ?: throw IOException("导出已完成，但服务器没有返回文件。")
            "failed", "error", "cancelled", "export_failed" ->
                throw IOException(job.error?.takeIf { it.isNotBlank() } ?: job.message?.takeIf { it.isNotBlank() } ?: "导出失败，请稍后重试。")
            else -> null
        }
    }

    // Teacher profile, display settings, app update, admin centre

    private fun passwordChangeRole(): String = if (state.appRole == AppRole.Teacher) "teacher" else "student"

    /**
     * Phone of the signed-in side, trimmed; when it is blank, the SMS send and the password change
     * both stop with the re-login message.
     */
    private fun passwordChangePhone(): String =
        (if (state.appRole == AppRole.Teacher) state.teacherLoginPhone else state.studentLoginPhone).trim()

    fun updatePasswordChangeCurrentPassword(value: String) {
        state = state.copy(passwordChangeCurrentPassword = value)
    }

    fun updatePasswordChangeNewPassword(value: String) {
        state = state.copy(passwordChangeNewPassword = value)
    }

    fun updatePasswordChangeSmsCode(value: String) {
        state = state.copy(passwordChangeSmsCode = value)
    }

    /**
     * The code goes to the phone of the signed-in account.
     */
    fun sendPasswordChangeSms() {
        val phone = passwordChangePhone()
        if (state.currentAccountId == null || phone.isBlank()) {
            state = state.copy(passwordChangeMessage = "当前账号没有绑定手机号，请重新登录。")
            return
        }
        state = state.copy(passwordChangeMessage = "正在发送验证码…")
        viewModelScope.launch {
            state = try {
                val response = repository.sendAuthSms(
                    state.apiBase,
                    AuthSmsSendRequest(
                        role = passwordChangeRole(),
                        phone = phone,
                        purpose = "password_change",
                        deviceId = authStore.getOrCreateDeviceId(),
                    ),
                )
                // The message masks the phone, showing only its first three and last four digits.
                state.copy(passwordChangeMessage = "${response.message ?: "验证码已发送。"}验证码已发到 ${phone.take(3)}****${phone.takeLast(4)}。")
            } catch (error: Exception) {
                state.copy(passwordChangeMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * The server checks the current password, the strength of the new one and the SMS code; on
     * success the three fields are cleared.
     */
    fun submitPasswordChange() {
        val accountId = state.currentAccountId
        val phone = passwordChangePhone()
        if (accountId == null || phone.isBlank()) {
            state = state.copy(passwordChangeMessage = "当前账号没有绑定手机号，请重新登录。")
            return
        }
        // A second tap while a change runs is ignored.
        if (state.isChangingPassword) return
        state = state.copy(isChangingPassword = true, passwordChangeMessage = "正在修改密码…")
        viewModelScope.launch {
            state = try {
                val response = submitPasswordChangeResponse(this@MainViewModel, passwordChangeRole(), accountId, phone, state, state.apiBase)
                state.copy(
                    isChangingPassword = false,
                    passwordChangeCurrentPassword = "",
                    passwordChangeNewPassword = "",
                    passwordChangeSmsCode = "",
                    passwordChangeMessage = response.message ?: "密码已修改。",
                )
            } catch (error: Exception) {
                state.copy(isChangingPassword = false, passwordChangeMessage = friendlyApiError(error))
            }
        }
    }

    /**
     * Keeps the scales as chosen, labelled by the nearest preset, and stores all four so the next
     * start restores them.
     */
    fun updateDisplaySettings(fontScale: Float, layoutDensityScale: Float) {
        // The presets only label the chosen scales; the exact floats are what state and the store
        // keep.
        val fontPreference = fontScale.toFontSizePreference()
        val layoutPreference = layoutDensityScale.toLayoutDensityPreference()
        authStore.updateFontScale(fontScale)
        authStore.updateLayoutDensityScale(layoutDensityScale)
        authStore.updateFontSizePreference(fontPreference.name)
        authStore.updateLayoutDensityPreference(layoutPreference.name)
        state = state.copy(
            fontScale = fontScale,
            layoutDensityScale = layoutDensityScale,
            fontSizePreference = fontPreference,
            layoutDensityPreference = layoutPreference,
        )
    }

    fun checkAppUpdate() {
        // One check at a time. The update found is kept in appUpdateInfo for the download; the
        // message shows the latest version name, else its code, followed by the release notes.
        if (state.isCheckingAppUpdate) return
        state = state.copy(isCheckingAppUpdate = true, appUpdateMessage = "正在检查新版本…")
        viewModelScope.launch {
            state = try {
                val update = repository.checkAndroidUpdate(state.apiBase, state.currentAppVersionCode)
                state.copy(
                    isCheckingAppUpdate = false,
                    appUpdateInfo = update,
                    appUpdateMessage = if (update.updateAvailable) {
                        "发现新版本 v${update.latestVersionName ?: update.latestVersionCode}。${update.releaseNotes}".trim()
                    } else {
                        "当前已是最新版本 v${state.currentAppVersionName}。"
                    },
                )
            } catch (error: Exception) {
                state.copy(isCheckingAppUpdate = false, appUpdateMessage = "检查更新失败：${friendlyApiError(error)}")
            }
        }
    }

    fun beginAppUpdateDownload() {
        // Progress starts at 0 before the first byte arrives.
        state = state.copy(isDownloadingAppUpdate = true, appUpdateDownloadProgress = 0, appUpdateMessage = "正在准备下载安装包…")
    }

    /**
     * The update found by the last check, checked again when there is none yet; throws when the
     * app is current.
     */
    suspend fun requireAppUpdateForDownload(): AppUpdateResponse {
        val update = state.appUpdateInfo ?: repository.checkAndroidUpdate(state.apiBase, state.currentAppVersionCode)
            .also { state = state.copy(appUpdateInfo = it) }
        if (!update.updateAvailable) throw IllegalStateException("当前已是最新版本。")
        return update
    }

    fun resolveAppUpdateDownloadUrl(update: AppUpdateResponse): String? =
        repository.resolveAbsoluteUrl(state.apiBase, update.apk?.url)

    fun updateAppUpdateDownloadProgress(progress: Int?, downloadedBytes: Long, totalBytes: Long) {
        // A null progress means an unknown length, so only the downloaded size is shown; with a
        // total it reads like 1.5 MB / 12.0 MB. Negative counts are shown as 0 B.
        val sizeText = if (totalBytes > 0) "${formatBytes(downloadedBytes.coerceAtLeast(0))} / ${formatBytes(totalBytes)}" else formatBytes(downloadedBytes.coerceAtLeast(0))
        state = state.copy(
            appUpdateDownloadProgress = progress,
            appUpdateMessage = if (progress != null) "正在下载安装包 $progress%（$sizeText）" else "正在下载安装包（$sizeText）",
        )
    }

    fun finishAppUpdateDownload(message: String) {
        state = state.copy(isDownloadingAppUpdate = false, appUpdateMessage = message)
    }

    /**
     * Admin calls go by the signed-in account id, else the teacher id.
     */
    private fun adminTeacherId(): String = state.currentAccountId ?: state.teacherId

    /**
     * Replaces both the API list and the model slots with the answer's and shows its message or
     * the action's default.
     */
    private fun applyAdminAiCenter(response: AdminAiCenterResponse, fallbackMessage: String): AppUiState = state.copy(
        isLoadingAdminAiCenter = false,
        adminThirdPartyApis = response.apis,
        adminAiModelSlots = response.slots,
        adminAiCenterMessage = response.message ?: fallbackMessage,
    )

    /**
     * Shared by every admin action: set loading, run the call, then apply the answer or the error
     * text.
     */
    private fun runAdminAiCenter(fallbackMessage: String, call: suspend () -> AdminAiCenterResponse) {
        state = state.copy(isLoadingAdminAiCenter = true)
        viewModelScope.launch {
            state = try {
                applyAdminAiCenter(call(), fallbackMessage)
            } catch (error: Exception) {
                state.copy(isLoadingAdminAiCenter = false, adminAiCenterMessage = friendlyApiError(error))
            }
        }
    }

    fun loadAdminAiCenter() {
        runAdminAiCenter("已加载 AI 管理中心。") { repository.fetchAdminAiCenter(state.apiBase, adminTeacherId()) }
    }

    fun saveAdminThirdPartyApi(name: String, baseUrl: String, apiKey: String, model: String) {
        val request = AdminThirdPartyApiRequest(teacherId = adminTeacherId(), name = name, baseUrl = baseUrl, apiKey = apiKey, model = model)
        runAdminAiCenter("接口已保存。") { repository.putAdminThirdPartyApi(state.apiBase, request) }
    }

    fun deleteAdminThirdPartyApi(apiId: String) {
        runAdminAiCenter("接口已删除。") {
            repository.removeAdminThirdPartyApi(state.apiBase, adminTeacherId(), apiId).also {
                // The server unbinds a deleted entry from the Tianditu config too.
                if (state.tiandituTeacherConfig?.aiApiId == apiId) {
                    state = state.copy(tiandituTeacherConfig = repository.fetchTiandituTeacherConfig(state.apiBase, adminTeacherId()).config)
                }
            }
        }
    }

    fun bindAdminAiModelSlot(slot: String, apiId: String) {
        val request = AdminAiModelSlotBindRequest(teacherId = adminTeacherId(), slot = slot, apiId = apiId)
        runAdminAiCenter("模型槽位已绑定。") { repository.putAdminAiModelSlot(state.apiBase, request) }
    }

    /**
     * Each config action replaces the stored config with the answer's and shows its message; an
     * error only changes the message.
     */
    private fun runTiandituConfig(call: suspend () -> TiandituTeacherConfigResponse) {
        viewModelScope.launch {
            state = try {
                val response = call()
                state.copy(tiandituTeacherConfig = response.config, tiandituConfigMessage = response.message.orEmpty())
            } catch (error: Exception) {
                state.copy(tiandituConfigMessage = friendlyApiError(error))
            }
        }
    }

    fun loadTiandituTeacherConfig() {
        runTiandituConfig { repository.fetchTiandituTeacherConfig(state.apiBase, adminTeacherId()) }
    }

    fun saveTiandituTeacherConfig(apiKey: String) {
        // The key and the AI binding are saved through the same put, each request setting only its
        // own field.
        val request = TiandituTeacherConfigRequest(teacherId = adminTeacherId(), apiKey = apiKey)
        runTiandituConfig { repository.putTiandituTeacherConfig(state.apiBase, request) }
    }

    fun bindTiandituTeacherAi(apiId: String) {
        val request = TiandituTeacherConfigRequest(teacherId = adminTeacherId(), aiApiId = apiId)
        runTiandituConfig { repository.putTiandituTeacherConfig(state.apiBase, request) }
    }

    fun verifyTiandituTeacherConfig() {
        viewModelScope.launch {
            state = try {
                val response = repository.postTiandituTeacherVerify(state.apiBase, adminTeacherId())
                state.copy(tiandituTeacherConfig = response.config, tiandituConfigMessage = response.message.orEmpty())
            } catch (error: Exception) {
                state.copy(tiandituConfigMessage = "验证未通过：${friendlyApiError(error)}")
            }
        }
    }

    // Student practice and AI review

    /** The student id practice and memory calls go by: the bound student number, else the account. */
    private fun practiceStudentId(): String = state.studentLookupId.trim().ifBlank { state.currentAccountId.orEmpty() }

    /**
     * Full score: the prompt's own when given, else inferred from the custom context and the
     * prompt text for the current stage and grade.
     */
    private fun practicePreferences(subject: TeacherSubject, prompt: PracticePrompt? = null): TeacherPreferences = TeacherPreferences(
        subject = subject.reviewLanguage(),
        schoolStage = state.schoolStage.apiValue,
        gradeLevel = state.gradeLevel.ifBlank { null },
        fullScore = prompt?.fullScore ?: inferPracticeFullScore(subject, state.schoolStage, state.customPracticeAssignmentContext, prompt?.promptText.orEmpty(), state.gradeLevel.ifBlank { null }),
    )

    fun selectPracticeSubject(subject: TeacherSubject) {
        // A subject change drops the prompt list, the selection and the custom context, then
        // reloads prompts (from the cache when fresh), history and memory for the new subject.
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
        // The key joins the language and the stage value, so each subject and stage pair has its
        // own cache.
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
                // An answer for a subject the student has since left is cached but not shown.
                if (state.practiceSubject == subject) {
                    applyPracticePrompts(response.items, "已加载${subject.label}练习题 ${response.items.size} 道。")
                }
            } catch (error: Exception) {
                state = state.copy(isLoadingPracticePrompts = false, practicePromptMessage = "练习题加载失败：${friendlyApiError(error)}")
            }
        }
    }

    private fun applyPracticePrompts(prompts: List<PracticePrompt>, message: String) {
        // The chosen category is kept if any loaded prompt falls into it, else the default is
        // used; an empty list shows the no-prompts text.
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
        // An id that is not in the loaded list is ignored.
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
        // Any change of the text or images drops the generated context, so the custom prompt is
        // never built from a context made for other input.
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
        // Needs text or at least one image. The title sent is the first non-blank line cut to 40
        // characters, blank text is sent as null, and an answer without a context is reported, not
        // thrown.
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
        // Prompt text prefers the context's task summary, then its OCR text, then the typed text.
        // The title prefers the normalised title, else the first non-blank line cut to 40
        // characters. Category, task type and full score are inferred from the typed text together
        // with the context.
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
        // Null without a selection; the custom id rebuilds the custom prompt on each call, and any
        // other id must be in the loaded list.
        null -> null
        CustomPracticePromptId -> customPracticePrompt()
        else -> state.practicePrompts.firstOrNull { it.id == id }
    }

    fun updatePracticeNote(note: String) {
        state = state.copy(practiceDraft = state.practiceDraft.copy(note = note))
    }

    fun addPracticeImages(items: List<LocalImageSelection>, replace: Boolean) {
        if (items.isEmpty()) return
        // With replace the new items are taken as they are; otherwise they are merged and
        // duplicate URIs dropped.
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
        // Ignored while a review is running. The attempt record is built before the upload with
        // status submitted, an id of practice- plus a UUID and the current time, and is passed on
        // as captured.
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
            // The suspending overload of submitPracticeReview does the upload; the student's note
            // is sent as the teacher note, or null when blank.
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
        // Any other non-blank status is final, failed ones included; a blank status is final only
        // when a review result came back.
        return status.isNotBlank() || attempt.response?.reviewResult != null
    }

    /** Polls the server's attempt list until this attempt is done, storing each state locally. */
    internal suspend fun pollStudentPracticeAttemptUntilDone(studentId: String, subject: String, attemptId: String) {
        repeat(BACKGROUND_REVIEW_POLL_ATTEMPTS) {
            delay(BACKGROUND_REVIEW_POLL_DELAY_MS)
            // A failed or missing fetch skips the round; return@repeat goes on to the next one.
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
            // Each fetched state is stored and the whole local list read back, so the history
            // shows the progress.
            authStore.addPracticeAttempt(attempt)
            val done = isTerminalPracticeAttempt(attempt)
            state = state.copy(
                localPracticeAttempts = authStore.restorePracticeAttempts(studentId),
                practiceDraft = if (done) {
                    // Done with a result reports it saved; done without one shows the error
                    // message, else the server message, else the status.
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
        // Nothing happens without a student id; the message is the profile's summary text when it
        // is not blank.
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
        // The saved subject moves to the front and its older copy is removed: with [B, A], saving
        // A gives [A, B]. Blank input is ignored.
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
        // Ignored while a feedback call runs. The focus is the first saved practice subject, else
        // the prompt title, else empty; the custom prompt's id is never sent.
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
                // A memory profile in the answer replaces only the profile of the stored memory,
                // creating a memory when none was loaded.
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
        // Matches by id or code, the code ignoring case, against the student id and the profile's
        // id and code, after trimming and dropping blanks. With a profile, an equal name alone
        // also matches.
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
        // Classwork goes to loadStudentHistoryFor without a profile.
        if (state.studentHistorySource == StudentHistorySource.Classwork) {
            viewModelScope.launch { loadStudentHistoryFor(profile = null, studentId = studentId) }
            return
        }
        val subject = state.practiceSubject
        // Stored attempts are shown at once. Server attempts are merged into the store one by one;
        // a sync failure leaves the stored list and shows an error message.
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
            // Filtered to the current subject; the selection is kept only if that attempt is still
            // in the list.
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
        // Loads without a teacher id and without the essay cache, so each open fetches the detail
        // again.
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
                // The server's name wins over the typed one, and the stored profile keeps its
                // e-mail through saveStudentProfile.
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
        // Checks run in order (format, same as current, password given) and only the first failure
        // is shown.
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
        // The local account and the state change at once; the server only receives the stage, and
        // a failure there is shown without undoing the local change.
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
        // Ignored for a blank code or while a redeem runs. The membership comes from the answer,
        // else its account, else the current one is kept.
        if (code.isBlank() || state.isRedeemingMembershipCode) return
        state = state.copy(isRedeemingMembershipCode = true, studentMembershipMessage = "")
        viewModelScope.launch {
            try {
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
        // Loads once unless forced. Only visible products are kept; the selection stays if still
        // offered, else the first product is chosen.
        if (state.isLoadingPaymentProducts) return
        if (!forceRefresh && state.studentPaymentProducts.isNotEmpty()) return
        state = state.copy(isLoadingPaymentProducts = true, studentPaymentMessage = "")
        viewModelScope.launch {
            state = try {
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
        // A second tap while an order is being created is ignored.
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
        // Without an order, the no-order text is shown. Otherwise one sync at a time applies any
        // returned membership and the order's new status.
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

    // Growth practice

    /**
     * One photo per focus: replace swaps the card's photo, otherwise it is added.
     */
    fun addGrowthPracticeImage(focus: String, image: LocalImageSelection, replace: Boolean) {
        // Images are kept per focus key; a successful submit of one focus clears only that focus's
        // list.
        val current = state.growthPracticeImages[focus].orEmpty()
        val next = if (replace) listOf(image) else current + image
        state = state.copy(growthPracticeImages = state.growthPracticeImages + (focus to next))
    }

    fun submitGrowthPracticeFeedback(resolver: ContentResolver, focus: String, instruction: String) {
        // Same id rule as practiceStudentId. Nothing is sent without an id or while another
        // feedback runs; the focus's images are removed after a successful submit, so the card
        // starts empty again.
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

    /** Opens the demo block of the landing. */
    fun experienceAnalysis() {
        state = state.copy(isDemoVisible = true)
    }

    fun selectDemoEssayType(type: String) {
        // Changing the type or the image clears the previous demo result.
        state = state.copy(demoEssayType = type, demoReviewResult = null)
    }

    /** Picks one of the sample essay images that ship with the app. */
    fun selectDemoImage(index: Int) {
        // The index must point into the two sample names, otherwise the list lookup throws. The
        // image is addressed as an android.resource URI by package and drawable name and labelled
        // with its 1-based number.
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
        // A counter rather than a flag: each request raises it, so every request is a new value
        // even when the previous one was already handled.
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
        // English when the chosen type mentions 英语, otherwise Chinese.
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
        /**
         * Builds the view model through MainViewModelFactory, with a new EssayApiRepository when
         * none is passed.
         */
        fun factory(
            authStore: LocalAuthStore,
            repository: EssayApiRepository = EssayApiRepository(),
        ): ViewModelProvider.Factory = MainViewModelFactory(repository, authStore)
    }
}
