/*
 * Assignment context and teacher image reviews (single and batch).
 *
 * Both are stand-ins: no image is read and no model runs. The context is built from the title,
 * prompt text, notes and image count; a review's scores, issues and suggestions are derived from
 * the image count and sizes, the language, the school stage and the full score. A review is
 * stored as pending and reaches done after [StubApiServer.reviewPollsToFinish] polls, passing
 * through ocr_done and review_ready so the app can show progress. Each reviewed student costs the
 * teacher one review credit.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.AdminRecord
import com.quadenix.teacher.data.AssignmentConstraints
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.AssignmentContextRequest
import com.quadenix.teacher.data.AssignmentContextResponse
import com.quadenix.teacher.data.BatchImageReviewItemResponse
import com.quadenix.teacher.data.BatchImageReviewRequest
import com.quadenix.teacher.data.BatchImageReviewResponse
import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.BatchStudentSummary
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.ImageReviewRequest
import com.quadenix.teacher.data.ImageReviewResponse
import com.quadenix.teacher.data.ImageUploadPayload
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.ReviewDimensionScore
import com.quadenix.teacher.data.ReviewImprovementPriority
import com.quadenix.teacher.data.ReviewIssue
import com.quadenix.teacher.data.ReviewPracticePlanItem
import com.quadenix.teacher.data.ReviewResult
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.data.TeacherMembership
import com.quadenix.teacher.data.TeacherPreferences
import com.quadenix.teacher.data.UploadRecord
import kotlin.math.roundToInt

/** A review in progress: the result is ready but shown only after enough polls. */
class PendingReview(
    val targetId: String,
    val practice: Boolean,
    val result: ReviewResult,
    val rawText: String,
    val upload: UploadRecord,
    var polls: Int = 0,
)

/** What the grading stand-in reads from a request. */
internal class ReviewInput(
    val language: String,
    val schoolStage: String,
    val fullScore: Int,
    val title: String,
    val studentName: String,
    val imageNames: List<String>,
    val imageSizes: List<Int>,
    val preferences: TeacherPreferences?,
)

internal const val TeacherReviewCreditCost = 1

internal fun StubApiServer.reviewRoutes() {
    route("POST", "/api/assignment-context") { call ->
        val request = call.read<AssignmentContextRequest>()
        val context = buildAssignmentContext(request)
        reply(AssignmentContextResponse(status = "ok", generatedAt = now(), assignmentContext = context, message = "题目要求已整理（替身生成）。"))
    }
    route("POST", "/api/reviews/from-images") { call -> reply(submitSingleReview(call.read())) }
    route("POST", "/api/reviews/from-images/batch") { call -> reply(submitBatchReview(call.read())) }
}

// ---- Assignment context ----

private fun StubApiServer.buildAssignmentContext(request: AssignmentContextRequest): AssignmentContext {
    val language = request.language.trim().lowercase()
    val stage = request.teacherPreferences?.schoolStage ?: "junior"
    val text = request.promptText.orEmpty().trim()
    val images = request.promptImages.map { it.name to decodeImage(it).size }
    val title = request.assignmentTitle.trim().ifEmpty { text.lineSequence().first().take(24) }
        .ifEmpty { if (images.isNotEmpty()) "图片题目（${images.size} 张）" else "" }
    if (title.isEmpty()) {
        return AssignmentContext(status = "missing", needsAttention = true, taskSummary = "请填写题目或上传题目图片。")
    }
    val english = language == "english"
    val wordCount = Regex("(\\d+)\\s*(词|字|words?)").find(text)?.let { "约 ${it.groupValues[1]} ${if (english) "词" else "字"}" }
        ?: defaultWordCount(english, stage)
    val format = formatOf(text + request.notes + title, english)
    val requirements = text.split(Regex("[。；;\\n!?！？]")).map { it.trim() }.filter { it.length > 1 }.take(4)
        .ifEmpty { listOf(if (english) "内容紧扣题目，要点齐全" else "立意明确，紧扣题目", if (english) "语言准确，句式有变化" else "结构完整，详略得当") } +
        listOfNotNull(request.notes.trim().takeIf { it.isNotEmpty() }?.let { "教师备注：$it" })
    val summary = "围绕《$title》写一篇$format，$wordCount" + if (images.isNotEmpty()) "；题目另附 ${images.size} 张图片。" else "。"
    val ocr = images.mapIndexed { index, (name, size) -> "[题目图片 ${index + 1}：$name，$size 字节；替身服务不识别图片文字]" }.joinToString("\n")
    val generated = buildString {
        appendLine("题目：$title")
        appendLine("任务：$summary")
        appendLine("要求：")
        requirements.forEachIndexed { index, line -> appendLine("${index + 1}. $line") }
        appendLine("字数：$wordCount")
        append("体裁：$format")
    }
    val confidence = 0.3 + (if (request.assignmentTitle.isNotBlank()) 0.3 else 0.0) + (if (text.isNotEmpty()) 0.25 else 0.0) + (if (images.isNotEmpty()) 0.1 else 0.0)
    return AssignmentContext(
        status = "ready",
        promptOcrText = ocr,
        normalizedTitle = title,
        taskSummary = summary,
        requirements = requirements,
        constraints = AssignmentConstraints(wordCountHint = wordCount, format = format),
        rubricId = "rubric-$language-$stage",
        rubricTitle = "${if (english) "英语书面表达" else "语文作文"}评分标准（${stageLabel(stage)}）",
        generatedPrompt = generated,
        confidence = confidence.coerceAtMost(0.95),
        needsAttention = text.isEmpty(),
    )
}

private fun defaultWordCount(english: Boolean, stage: String) = when {
    english && stage == "primary" -> "50 词左右"
    english && stage == "senior" -> "120 词左右"
    english -> "80 词左右"
    stage == "primary" -> "400 字以上"
    stage == "senior" -> "800 字以上"
    else -> "600 字以上"
}

private fun formatOf(text: String, english: Boolean): String {
    val lower = text.lowercase()
    return when {
        "续写" in text || "continuation" in lower -> if (english) "读后续写" else "续写"
        "信" in text || "letter" in lower -> if (english) "书信（letter）" else "书信"
        "日记" in text || "diary" in lower -> "日记"
        "通知" in text || "notice" in lower -> "通知"
        "演讲" in text || "speech" in lower -> "演讲稿"
        "议论" in text -> "议论文"
        "说明" in text -> "说明文"
        english -> "短文（essay）"
        else -> "记叙文"
    }
}

internal fun stageLabel(stage: String) = when (stage) { "primary" -> "小学"; "senior" -> "高中"; else -> "初中" }

internal fun defaultFullScore(language: String, stage: String): Int = when {
    language == "english" && stage == "senior" -> 25
    language == "english" -> 15
    stage == "primary" -> 30
    stage == "senior" -> 60
    else -> 50
}

// ---- Grading stand-in ----

internal fun StubApiServer.gradeReview(input: ReviewInput): ReviewResult {
    val english = input.language == "english"
    val count = input.imageSizes.size
    val seed = input.imageSizes.sum() / 97 + count * 13
    val ratio = 0.55 + (seed % 36) / 100.0
    val dimensions = if (english) listOf("内容要点", "语言运用", "篇章结构", "书写规范") else listOf("立意与内容", "结构与条理", "语言表达", "书写与标点")
    val share = input.fullScore / 4.0
    val dimScores = dimensions.mapIndexed { index, name ->
        val size = input.imageSizes[index % count]
        val r = (ratio + ((size / 7 + index * 5) % 21 - 10) / 100.0).coerceIn(0.3, 1.0)
        val score = (share * r * 2).roundToInt() / 2.0
        ReviewDimensionScore(name, score, dimensionComment(name, r))
    }
    val overall = dimScores.sumOf { it.score ?: 0.0 }.coerceAtMost(input.fullScore.toDouble())
    val strongest = dimScores.maxBy { it.score ?: 0.0 }
    val weakest = dimScores.filter { it !== strongest }.sortedBy { it.score ?: 0.0 }.take(2)
    val catalog = if (english) EnglishIssues else ChineseIssues
    val issues = (0 until (1 + (count + seed) % 3)).map { catalog[(seed + it) % catalog.size] }
        .mapIndexed { index, issue -> issue.copy(span = issue.span?.let { "第 ${index % count + 1} 页：$it" }) }
    val prefs = input.preferences
    val includeTasks = prefs?.includePracticeTasks ?: true
    val pages = input.imageNames.joinToString("、")
    return ReviewResult(
        language = input.language,
        model = modelName,
        overallScore = overall,
        overallComment = "${input.studentName}的《${input.title}》共 $count 页（$pages），得分 ${fmt(overall)}/${input.fullScore}。" +
            (if (strongest.score == weakest.first().score) "各维度表现均衡。" else "${strongest.dimension}较好，${weakest.first().dimension}还需加强。") +
            (prefs?.teacherNote?.takeIf { it.isNotBlank() }?.let { "老师提示：$it" } ?: ""),
        dimensionScores = dimScores,
        issues = issues,
        revisionSuggestions = issues.map { it.suggestion } + "誊写时保持卷面整洁，每页留出修改空间。",
        improvementPriorities = weakest.map { ReviewImprovementPriority(it.dimension, "本次${it.dimension}得分 ${fmt(it.score ?: 0.0)}/${fmt(share)}，低于其他维度。", improvementAction(it.dimension)) },
        practiceTasks = if (includeTasks) weakest.map { "围绕「${it.dimension}」完成一段 ${if (english) "60 词" else "200 字"}的针对性练习。" } else emptyList(),
        practicePlan = if (includeTasks) weakest.map {
            ReviewPracticePlanItem(it.dimension, improvementAction(it.dimension), "以《${input.title}》为题重写一段，重点改进${it.dimension}。", null)
        } else emptyList(),
        modelParagraph = if (prefs?.includeModelParagraph != false) modelParagraph(english, input.title) else null,
        needsHumanReview = false,
        confidence = (0.75 + count * 0.02).coerceAtMost(0.9),
        generatedAt = now(),
    )
}

internal fun fmt(value: Double): String = if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()

private fun dimensionComment(name: String, ratio: Double) = when {
    ratio >= 0.8 -> "${name}表现突出，保持现有水平。"
    ratio >= 0.65 -> "${name}基本达到要求，仍有提升空间。"
    else -> "${name}较弱，需要重点练习。"
}

private fun improvementAction(dimension: String) = when (dimension) {
    "内容要点", "立意与内容" -> "动笔前列出要点提纲，逐条检查是否覆盖题目要求。"
    "语言运用", "语言表达" -> "每段至少换用一个更准确的词语或句式，并朗读检查语病。"
    "篇章结构", "结构与条理" -> "用开头、主体、结尾三段式组织，段首写清中心句。"
    else -> "书写时控制字距行距，完成后通读一遍修正标点和错别字。"
}

private fun modelParagraph(english: Boolean, title: String) = if (english) {
    "Writing about \"$title\", I want to share a moment that changed me. At first I hesitated, but step by step I learned to face the challenge. " +
        "Looking back, I realise that patience and courage matter more than talent."
} else {
    "以《$title》为题，可以这样开头：那一刻，窗外的阳光正好落在书页上，我忽然明白，成长并不是一夜之间的事，而是在一次次跌倒与站起中悄悄完成的。"
}

private val EnglishIssues = listOf(
    ReviewIssue("语法", "He go to school", "主谓不一致。", "He goes to school", "第三人称单数的一般现在时动词要加 -s/-es。"),
    ReviewIssue("拼写", "becaus", "单词拼写错误。", "because", "把易错词整理到错词本，每天复习。"),
    ReviewIssue("时态", "Yesterday I visit", "时态与时间状语不一致。", "Yesterday I visited", "写完后逐句检查时间状语和动词时态。"),
    ReviewIssue("衔接", null, "句子之间缺少连接词，行文跳跃。", null, "适当使用 first, however, as a result 等衔接词。"),
    ReviewIssue("要点", null, "题目要求的要点有遗漏。", null, "动笔前把题目要点逐条列出并打勾核对。"),
)

private val ChineseIssues = listOf(
    ReviewIssue("错别字", "再接再励", "成语用字错误。", "再接再厉", "把易错字词整理到积累本，定期默写。"),
    ReviewIssue("病句", "通过这次活动，使我明白了", "成分残缺，缺少主语。", "这次活动使我明白了", "删去「通过」或「使」，保证句子有主语。"),
    ReviewIssue("标点", null, "一逗到底，句读不清。", null, "意思完整处用句号，并列词语用顿号。"),
    ReviewIssue("结构", null, "段落之间缺少过渡，层次不够清楚。", null, "在段首加过渡句，点明本段与上段的关系。"),
    ReviewIssue("立意", null, "中心不够突出，材料与主题联系不紧。", null, "结尾回扣题目，点明中心。"),
)

// ---- Teacher reviews ----

/** Checks the teacher's membership and credits, then takes [cost] credits. */
private fun StubApiServer.chargeTeacher(teacherId: String, cost: Int): TeacherMembership {
    val stored = accounts.firstOrNull { it.account.id == teacherId && it.account.role == "teacher" }
        ?: throw ApiError(404, "老师账号不存在，请重新登录。")
    stored.account = withCurrentMembership(stored.account)
    val membership = stored.account.teacherMembership ?: TeacherMembership()
    if (!membership.memberActive && !membership.trialActive) throw ApiError(403, "老师批改权益已结束，请联系管理员续期。")
    if (membership.reviewCredits < cost) throw ApiError(403, "批改额度不足：本次需要 $cost 次，剩余 ${membership.reviewCredits} 次。")
    val next = membership.copy(reviewCredits = membership.reviewCredits - cost, updatedAt = now())
    stored.account = stored.account.copy(teacherMembership = next)
    return next
}

/** The batch a review belongs to; a review for an unknown batch id creates that batch. */
private fun StubApiServer.batchForReview(
    batchId: String, teacherId: String, classId: String, language: String, title: String, notes: String,
    context: AssignmentContext?, preferences: TeacherPreferences?,
): BatchRecord {
    batches.firstOrNull { it.id == batchId }?.let { batch ->
        if (batch.teacherId != teacherId) throw ApiError(403, "这个批次属于其他老师。")
        return batch
    }
    if (batchId.isBlank()) throw ApiError(400, "缺少批次编号。")
    val time = now()
    return BatchRecord(
        id = batchId, teacherId = teacherId, classId = classId, language = language, assignmentTitle = title.ifBlank { "未命名作文" },
        notes = notes, status = "scheduled", submissionCount = 0, jobCount = 0, fullScore = preferences?.fullScore,
        reviewTone = preferences?.tone, assignmentContext = context, createdAt = time, updatedAt = time,
    ).also { batches += it }
}

private class QueuedReview(val submission: SubmissionRecord, val job: JobRecord, val upload: UploadRecord)

/** Stores the images, moves the student's submission to review_pending and queues the review. */
private fun StubApiServer.queueTeacherReview(
    batch: BatchRecord, studentId: String, studentName: String, studentCode: String?,
    images: List<ImageUploadPayload>, preferences: TeacherPreferences?, title: String,
): QueuedReview {
    if (images.isEmpty()) throw ApiError(400, "请先添加${studentName}的作文图片。")
    val submission = submissions.lastOrNull { it.batchId == batch.id && it.studentId == studentId }
    if (submission != null && pendingReviews.any { it.targetId == submission.id }) throw ApiError(409, "${studentName}的作文正在批改中。")
    val decoded = images.map { decodeImage(it) }
    val time = now()
    val stored = images.mapIndexed { index, image ->
        storeFile("page-${index + 1}.${image.mimeType.substringAfter('/').substringBefore(';').ifBlank { "jpg" }}", image.mimeType, decoded[index])
    }
    val upload = UploadRecord(stored.map { it.uploadRecord() }.zip(images) { record, image -> record.copy(fileName = image.name) })
    val fresh = SubmissionRecord(
        id = submission?.id ?: newId("sub"), batchId = batch.id, studentId = studentId, studentName = studentName,
        studentCode = studentCode ?: submission?.studentCode, status = "review_pending", pageCount = images.size,
        sourceImageCount = images.size, ocrConfidence = 0.0, reviewConfidence = 0.0, needsHumanReview = false,
        reviewAttemptId = newId("attempt"), createdAt = submission?.createdAt ?: time, updatedAt = time,
    )
    submissions.removeAll { it.id == fresh.id }
    submissions += fresh
    essays.remove(fresh.id)
    val job = JobRecord(id = newId("job"), batchId = batch.id, submissionId = fresh.id, type = "review", status = "pending", attemptCount = 1, queuedAt = time)
    jobs.removeAll { it.submissionId == fresh.id }
    jobs += job
    val stage = preferences?.schoolStage ?: accounts.firstOrNull { it.account.id == batch.teacherId }?.account?.schoolStage ?: "junior"
    val input = ReviewInput(
        language = batch.language, schoolStage = stage,
        fullScore = preferences?.fullScore ?: batch.fullScore ?: defaultFullScore(batch.language, stage),
        title = title.ifBlank { batch.assignmentTitle }, studentName = studentName,
        imageNames = images.map { it.name }, imageSizes = decoded.map { it.size }, preferences = preferences,
    )
    pendingReviews += PendingReview(fresh.id, practice = false, result = gradeReview(input), rawText = stubOcrText(images.map { it.name }, decoded.map { it.size }), upload = upload)
    if (batch.summaryOf(studentId) == null) {
        replaceBatch(batch.copy(studentSummaries = batch.studentSummaries + BatchStudentSummary(studentId, studentName, studentCode)))
    }
    refreshBatch(batch.id)
    if (reviewPollsToFinish <= 0) advanceReviews { it.targetId == fresh.id }
    return QueuedReview(submissions.first { it.id == fresh.id }, jobs.first { it.submissionId == fresh.id }, upload)
}

internal fun stubOcrText(names: List<String>, sizes: List<Int>): String =
    "（替身识别：未读取图片文字）\n" + names.mapIndexed { index, name -> "第 ${index + 1} 页：$name，${sizes[index]} 字节" }.joinToString("\n")

private fun StubApiServer.submitSingleReview(request: ImageReviewRequest): ImageReviewResponse {
    val batch = batchForReview(request.batchId, request.teacherId, request.classId, request.language, request.assignmentTitle, request.notes, request.assignmentContext, request.teacherPreferences)
    if (request.images.isEmpty()) throw ApiError(400, "请先添加作文图片。")
    val membership = chargeTeacher(request.teacherId, TeacherReviewCreditCost)
    val queued = queueTeacherReview(batch, request.studentId, request.studentName, request.studentCode, request.images, request.teacherPreferences, request.promptTitle ?: request.assignmentTitle)
    val essay = essays[queued.submission.id]
    return ImageReviewResponse(
        status = if (essay != null) "completed" else "grading",
        generatedAt = now(),
        adminRecord = AdminRecord(batch.id, queued.submission.id),
        upload = queued.upload,
        assignmentContext = request.assignmentContext,
        rawText = essay?.rawOcrText,
        cleanedText = essay?.cleanedText,
        reviewResult = essay?.reviewResult,
        exportStatus = essay?.exportStatus,
        files = essay?.files,
        teacherMembership = membership,
        teacherReviewCreditCost = TeacherReviewCreditCost,
        message = if (essay != null) "批改完成。" else "已提交后台批改。",
    )
}

private fun StubApiServer.submitBatchReview(request: BatchImageReviewRequest): BatchImageReviewResponse {
    val batch = batchForReview(request.batchId, request.teacherId, request.classId, request.language, request.assignmentTitle, request.notes, request.assignmentContext, request.teacherPreferences)
    val ready = request.students.filter { it.images.isNotEmpty() }
    if (ready.isEmpty()) throw ApiError(400, "请先为学生添加作文图片。")
    val membership = chargeTeacher(request.teacherId, ready.size * TeacherReviewCreditCost)
    var refund = 0
    val items = request.students.mapIndexed { index, student ->
        try {
            val queued = queueTeacherReview(
                batch, student.studentId, student.studentName, student.studentCode, student.images,
                student.teacherPreferences ?: request.teacherPreferences, request.promptTitle ?: request.assignmentTitle,
            )
            BatchImageReviewItemResponse(
                studentId = student.studentId, studentCode = student.studentCode, studentName = student.studentName,
                status = "grading", jobId = queued.job.id, queuePosition = index + 1, stage = queued.submission.status,
                estimatedSeconds = 5 * reviewPollsToFinish, adminRecord = AdminRecord(batch.id, queued.submission.id),
                upload = queued.upload, assignmentContext = request.assignmentContext, teacherReviewCreditCost = TeacherReviewCreditCost,
                message = "已进入后台批改队列。",
            )
        } catch (e: ApiError) {
            if (student.images.isNotEmpty()) refund += TeacherReviewCreditCost
            BatchImageReviewItemResponse(studentId = student.studentId, studentCode = student.studentCode, studentName = student.studentName, status = "failed", error = e.message, message = e.message)
        }
    }
    val finalMembership = if (refund > 0) refundTeacher(request.teacherId, refund) else membership
    val accepted = items.count { it.status == "grading" }
    return BatchImageReviewResponse(
        status = "ok", generatedAt = now(), batchId = batch.id, acceptedCount = accepted, failedCount = items.size - accepted,
        items = items, teacherMembership = finalMembership, teacherReviewCreditCost = accepted * TeacherReviewCreditCost,
        message = "已提交 $accepted 名学生的后台批改。",
    )
}

private fun StubApiServer.refundTeacher(teacherId: String, credits: Int): TeacherMembership {
    val stored = accounts.first { it.account.id == teacherId }
    val next = stored.account.teacherMembership!!.let { it.copy(reviewCredits = it.reviewCredits + credits) }
    stored.account = stored.account.copy(teacherMembership = next)
    return next
}

// ---- Progress ----

/** One poll for each matching pending review: ocr_done, then review_ready, then done. */
internal fun StubApiServer.advanceReviews(predicate: (PendingReview) -> Boolean) {
    pendingReviews.filter(predicate).forEach { pending ->
        pending.polls += 1
        val done = pending.polls >= reviewPollsToFinish
        if (pending.practice) {
            if (done) finishPracticeReview(pending)
            return@forEach
        }
        val submission = submissions.firstOrNull { it.id == pending.targetId } ?: run { pendingReviews.remove(pending); return@forEach }
        val time = now()
        val job = jobs.first { it.submissionId == submission.id }
        if (!done) {
            val status = if (pending.polls >= reviewPollsToFinish - 1) "review_ready" else "ocr_done"
            replaceSubmission(submission.copy(status = status, ocrConfidence = 0.9, updatedAt = time))
            replaceJob(job.copy(status = "running", startedAt = job.startedAt ?: time))
        } else {
            pendingReviews.remove(pending)
            val score = pending.result.overallScore
            val reviewed = submission.copy(
                status = "review_done", ocrConfidence = 0.9, reviewConfidence = pending.result.confidence,
                overallScore = score, needsHumanReview = pending.result.needsHumanReview, updatedAt = time,
            )
            replaceSubmission(reviewed)
            val started = job.startedAt ?: job.queuedAt
            val duration = java.time.Duration.between(java.time.Instant.parse(started), java.time.Instant.parse(time)).toMillis()
            replaceJob(job.copy(status = "succeeded", startedAt = started, finishedAt = time, durationMs = duration, totalDurationMs = duration))
            val batch = batches.first { it.id == submission.batchId }
            val documents = renderReviewDocuments("${batch.assignmentTitle}-${reviewed.studentName}-批改报告", batch.assignmentTitle, listOf(ReviewSection(reviewed.studentName, pending.result)))
            essays[submission.id] = EssayDetail(
                submission = reviewed, reviewResult = pending.result, rawOcrText = pending.rawText, cleanedText = pending.rawText.lines().drop(1).joinToString("\n"),
                exportStatus = "export_done", basicIssueSummary = pending.result.issues.joinToString("；") { it.category },
                assignmentTitle = batch.assignmentTitle, scheduleDate = batch.scheduleDate, upload = pending.upload,
                files = documents, assignmentContext = batch.assignmentContext,
            )
        }
        refreshBatch(submission.batchId)
    }
}
