/*
 * Student side: practice prompts (a small fixed data set per subject and stage), practice image
 * reviews (graded by the stand-in in StubReviews.kt, done after a few polls of the attempt list,
 * paid with learning points), practice attempts, task feedback (a stand-in judged from the
 * answer's length and focus), and the memory profile computed from the student's published teacher
 * reviews, practice reviews and feedback.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.AdminRecord
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.ImageReviewResponse
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.PracticePromptListResponse
import com.quadenix.teacher.data.ReviewResult
import com.quadenix.teacher.data.StudentMemoryEvent
import com.quadenix.teacher.data.StudentMemoryProfile
import com.quadenix.teacher.data.StudentMemoryResponse
import com.quadenix.teacher.data.StudentMemoryScorePoint
import com.quadenix.teacher.data.StudentMemoryTrainingRecord
import com.quadenix.teacher.data.StudentPracticeAttemptListResponse
import com.quadenix.teacher.data.StudentPracticeImageReviewRequest
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackRequest
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackResponse
import com.quadenix.teacher.data.UploadRecord

/** Learning points a practice review costs: Chinese 2, English 1. */
internal fun learningPointCost(language: String) = if (language == "chinese") 2 else 1

internal fun StubApiServer.studentRoutes() {
    route("GET", "/api/practice-prompts") { call ->
        val subject = call.query("subject")
        val stage = call.query("schoolStage")
        val items = PracticePrompts.filter { (subject == null || it.subject == subject) && (stage == null || it.schoolStage == stage) }
        reply(PracticePromptListResponse(status = "ok", items = items, total = items.size))
    }
    route("POST", "/api/student-practice/reviews/from-images") { call -> reply(submitPracticeReview(call.read())) }
    route("GET", "/api/students/{studentId}/practice-attempts") { call ->
        val keys = studentKeys(call.param("studentId"))
        val subject = call.query("subject")
        advanceReviews { pending -> pending.practice && practiceAttempts.any { it.id == pending.targetId && it.studentId in keys } }
        val items = practiceAttempts.filter { it.studentId in keys && (subject == null || it.subject == subject) }.sortedByDescending { it.createdAt }
        reply(StudentPracticeAttemptListResponse(status = "ok", items = items, total = items.size))
    }
    route("POST", "/api/student-practice/task-feedback") { call -> reply(taskFeedback(call.read())) }
    route("GET", "/api/students/{studentId}/memory") { call ->
        val (profile, events) = memoryOf(call.param("studentId"), call.query("subject").orEmpty(), call.query("schoolStage"), call.query("studentName"))
        reply(StudentMemoryResponse(status = "ok", profile = profile, events = events))
    }
}

/** Every id a student goes by: the given one, plus the account's id, student id and phone. */
private fun StubApiServer.studentKeys(id: String): Set<String> {
    val account = accounts.map { it.account }.firstOrNull { it.role == "student" && (it.id == id || it.studentId == id) }
    return setOfNotNull(id, account?.id, account?.studentId, account?.phone)
}

private fun StubApiServer.submitPracticeReview(request: StudentPracticeImageReviewRequest): ImageReviewResponse {
    request.practiceAttemptId?.let { id -> practiceAttempts.firstOrNull { it.id == id }?.let { return it.response!! } }
    if (request.images.isEmpty()) throw ApiError(400, "请先添加作文图片。")
    val stored = accounts.firstOrNull { s ->
        s.account.role == "student" && (s.account.id == request.accountId || s.account.id == request.studentId || s.account.studentId == request.studentId)
    } ?: throw ApiError(404, "学生账号不存在，请重新登录。")
    stored.account = withCurrentMembership(stored.account)
    val membership = stored.account.membership ?: AuthMembership()
    val cost = learningPointCost(request.language)
    if (!membership.trialActive && !membership.memberActive) throw ApiError(403, "试用期已结束，请开通或恢复会员后再批改。")
    if (membership.learningPoints < cost) throw ApiError(403, "学习点不足：本次需要 $cost 点，剩余 ${membership.learningPoints} 点。")
    val time = now()
    val charged = membership.copy(learningPoints = membership.learningPoints - cost, updatedAt = time)
    stored.account = stored.account.copy(membership = charged, updatedAt = time)
    val prompt = PracticePrompts.firstOrNull { it.id == request.practicePromptId }
    val stage = request.teacherPreferences?.schoolStage ?: stored.account.schoolStage
    val title = request.promptTitle?.trim()?.ifEmpty { null } ?: prompt?.title ?: request.assignmentContext?.normalizedTitle?.ifEmpty { null } ?: "自选题目"
    val decoded = request.images.map { decodeImage(it) }
    val files = request.images.mapIndexed { index, image -> storeFile("practice-page-${index + 1}.${image.mimeType.substringAfter('/')}", image.mimeType, decoded[index]) }
    val upload = UploadRecord(files.zip(request.images) { file, image -> file.uploadRecord().copy(fileName = image.name) })
    val attemptId = request.practiceAttemptId?.trim()?.ifEmpty { null } ?: newId("practice")
    val result = gradeReview(ReviewInput(
        language = request.language, schoolStage = stage,
        fullScore = request.teacherPreferences?.fullScore ?: prompt?.fullScore ?: defaultFullScore(request.language, stage),
        title = title, studentName = request.studentName ?: stored.account.name,
        imageNames = request.images.map { it.name }, imageSizes = decoded.map { it.size }, preferences = request.teacherPreferences,
    ))
    val response = ImageReviewResponse(
        status = "grading", generatedAt = time, adminRecord = AdminRecord(submissionId = attemptId), upload = upload,
        assignmentContext = request.assignmentContext, practiceAttemptId = attemptId, account = stored.account,
        membership = charged, learningPointCost = cost, message = "已提交后台自练批改。",
    )
    practiceAttempts += LocalPracticeAttempt(
        id = attemptId, studentId = request.studentId, subject = request.language, schoolStage = stage,
        promptId = request.practicePromptId.orEmpty(), category = prompt?.category ?: "自选题目", promptTitle = title,
        promptText = request.promptText ?: prompt?.promptText.orEmpty(), createdAt = time, updatedAt = time,
        imageCount = request.images.size, status = "grading", response = response,
    )
    pendingReviews += PendingReview(attemptId, practice = true, result = result, rawText = stubOcrText(request.images.map { it.name }, decoded.map { it.size }), upload = upload)
    if (reviewPollsToFinish <= 0) advanceReviews { it.targetId == attemptId }
    return practiceAttempts.first { it.id == attemptId }.response!!
}

internal fun StubApiServer.finishPracticeReview(pending: PendingReview) {
    pendingReviews.remove(pending)
    val index = practiceAttempts.indexOfFirst { it.id == pending.targetId }
    if (index < 0) return
    val attempt = practiceAttempts[index]
    val name = accounts.map { it.account }.firstOrNull { it.role == "student" && (it.studentId == attempt.studentId || it.id == attempt.studentId) }?.name ?: attempt.studentId
    val files = renderReviewDocuments("${attempt.promptTitle}-$name-自练批改报告", attempt.promptTitle, listOf(ReviewSection(name, pending.result)))
    practiceAttempts[index] = attempt.copy(
        status = "completed", updatedAt = now(),
        response = attempt.response!!.copy(
            status = "completed", reviewResult = pending.result, rawText = pending.rawText,
            cleanedText = pending.rawText.lines().drop(1).joinToString("\n"), exportStatus = "export_done", files = files,
            message = "自练批改完成。",
        ),
    )
}

private fun StubApiServer.taskFeedback(request: StudentPracticeTaskFeedbackRequest): StudentPracticeTaskFeedbackResponse {
    val focus = request.practiceFocus.trim().ifEmpty { throw ApiError(400, "请先选择练习重点。") }
    val answer = request.answerText.orEmpty().trim()
    if (answer.isEmpty() && request.images.isEmpty()) throw ApiError(400, "请先写下练习答案或上传照片。")
    val english = request.language == "english"
    val length = if (english) answer.split(Regex("\\s+")).count { it.isNotBlank() } else answer.count { !it.isWhitespace() }
    val target = if (english) 30 else 100
    val good = length >= target || (answer.isEmpty() && request.images.isNotEmpty())
    val unit = if (english) "词" else "字"
    val strengths = buildList {
        if (length > 0) add("完成了 $length $unit 的练习。")
        if (request.images.isNotEmpty()) add("附上了 ${request.images.size} 张练习照片。")
        if (good) add("篇幅达到练习要求，围绕「$focus」展开。")
    }
    val problems = if (good) emptyList() else listOf("篇幅不足：建议至少 $target $unit，目前 $length $unit。", "还没有充分体现「$focus」的要求。")
    val previous = feedbackEvents.lastOrNull { it.studentId == request.studentId && it.practiceFocuses.contains(focus) }
    val evidence = if (good && previous?.qualityLevel == "needs_work") listOf("「$focus」从上次的待改进提升为达标。") else emptyList()
    val text = if (good) "这次练习完成得不错，「$focus」已经基本做到。" else "这次练习还需要加强「$focus」，请按建议补充后再提交。"
    val time = now()
    feedbackEvents += StudentMemoryEvent(
        id = newId("feedback"), studentId = request.studentId, studentName = request.studentName, subject = request.language,
        schoolStage = request.schoolStage, source = "practice_feedback", teacherId = request.teacherId, classId = request.classId,
        practicePromptId = request.practicePromptId, sourceEventId = request.sourceEventId, assignmentTitle = request.assignmentTitle,
        practiceFocuses = listOf(focus), qualityLevel = if (good) "good" else "needs_work", feedbackText = text,
        improvementEvidence = evidence, createdAt = time,
    )
    return StudentPracticeTaskFeedbackResponse(
        status = "ok", generatedAt = time, qualityLevel = if (good) "good" else "needs_work", feedbackText = text,
        strengths = strengths, problems = problems,
        rewriteExample = if (good) null else request.practiceExercise?.let { "参考：先写一句点明「$focus」的中心句，再按「$it」补充两到三句细节。" },
        nextAction = if (good) "换一个题目继续练习「$focus」，巩固成果。" else "按问题清单修改后再提交一次。",
        improvementEvidence = evidence,
        studentMemory = memoryOf(request.studentId, request.language, request.schoolStage, request.studentName).first,
    )
}

/** The profile and events of a student in one subject, computed from what is stored. */
private fun StubApiServer.memoryOf(studentId: String, subject: String, schoolStage: String?, studentName: String?): Pair<StudentMemoryProfile, List<StudentMemoryEvent>> {
    val keys = studentKeys(studentId)
    val account = accounts.map { it.account }.firstOrNull { it.role == "student" && it.id in keys }
    val stage = schoolStage ?: account?.schoolStage ?: "junior"
    val reviews = mutableListOf<Pair<StudentMemoryEvent, ReviewResult>>()
    submissions.filter { s -> s.id in essays && (s.studentId in keys || s.studentCode in keys) }.forEach { s ->
        val batch = batches.first { it.id == s.batchId }
        if (subject.isNotBlank() && batch.language != subject || batch.publishStatus != "published") return@forEach
        val result = essays.getValue(s.id).reviewResult
        reviews += reviewEvent(result, "teacher_review", studentId, batch.assignmentTitle, (batch.fullScore ?: defaultFullScore(batch.language, stage)).toDouble(), s.updatedAt)
            .copy(teacherId = batch.teacherId, classId = batch.classId, batchId = batch.id, submissionId = s.id, studentName = s.studentName) to result
    }
    practiceAttempts.filter { it.studentId in keys && (subject.isBlank() || it.subject == subject) && it.response?.reviewResult != null }.forEach { a ->
        val result = a.response!!.reviewResult!!
        val full = PracticePrompts.firstOrNull { it.id == a.promptId }?.fullScore ?: defaultFullScore(a.subject, a.schoolStage)
        reviews += reviewEvent(result, "student_practice", studentId, a.promptTitle, full.toDouble(), a.updatedAt).copy(practicePromptId = a.promptId) to result
    }
    reviews.sortBy { it.first.createdAt }
    val feedback = feedbackEvents.filter { it.studentId in keys && (subject.isBlank() || it.subject == subject) }
    val latest = reviews.lastOrNull()
    val issueCounts = reviews.flatMap { (_, r) -> r.issues.map { it.category }.distinct() }.groupingBy { it }.eachCount()
    val active = latest?.second?.issues?.map { it.category }?.distinct().orEmpty()
    val previous = reviews.dropLast(1).lastOrNull()?.second
    val improved = latest?.second?.dimensionScores.orEmpty().filter { dim ->
        val before = previous?.dimensionScores?.firstOrNull { it.dimension == dim.dimension }?.score
        before != null && (dim.score ?: 0.0) > before
    }.map { "${it.dimension}比上次提高" } + feedback.filter { it.qualityLevel == "good" }.flatMap { it.practiceFocuses }.distinct().map { "练习「$it」已达标" }
    val frequent = issueCounts.filter { it.value >= 2 }.entries.sortedByDescending { it.value }.map { it.key }
    val nextFocuses = (latest?.second?.improvementPriorities?.map { it.focus }.orEmpty() + frequent).distinct().take(3)
    val trend = reviews.map { (e, _) -> StudentMemoryScorePoint(e.score, e.fullScore, e.createdAt, e.source, e.assignmentTitle) }
    val summary = if (latest == null) "还没有${if (subject == "chinese") "语文" else if (subject == "english") "英语" else ""}批改记录，完成一次批改后会生成成长档案。" else buildString {
        append("共 ${reviews.size} 次批改，最近《${latest.first.assignmentTitle}》得分 ${fmt(latest.first.score ?: 0.0)}/${fmt(latest.first.fullScore ?: 0.0)}")
        val before = reviews.dropLast(1).lastOrNull()?.first
        if (before?.score != null && latest.first.score != null) {
            val delta = latest.first.score!! / latest.first.fullScore!! - before.score!! / before.fullScore!!
            append(if (delta >= 0) "，比上次有进步" else "，比上次有所下降")
        }
        append("。")
        if (frequent.isNotEmpty()) append("高频问题：${frequent.joinToString("、")}。")
        if (nextFocuses.isNotEmpty()) append("下一步重点：${nextFocuses.joinToString("、")}。")
    }
    val profile = StudentMemoryProfile(
        id = "memory-$studentId-${subject.ifBlank { "all" }}", studentId = studentId,
        studentName = studentName ?: account?.name ?: reviews.firstNotNullOfOrNull { it.first.studentName }, subject = subject, schoolStage = stage,
        eventCount = reviews.size + feedback.size, teacherReviewCount = reviews.count { it.first.source == "teacher_review" },
        studentPracticeCount = reviews.count { it.first.source == "student_practice" }, practiceFeedbackCount = feedback.size,
        latestScore = latest?.first?.score, latestFullScore = latest?.first?.fullScore, latestAssignmentTitle = latest?.first?.assignmentTitle,
        frequentIssues = frequent, activeIssues = active, improvedPoints = improved,
        resolvedIssues = issueCounts.keys.filter { it !in active },
        nextFocuses = nextFocuses,
        trainingHistory = feedback.map { StudentMemoryTrainingRecord(it.sourceEventId ?: it.id, it.assignmentTitle, it.qualityLevel ?: "needs_work", it.practiceFocuses.firstOrNull().orEmpty(), it.feedbackText, it.createdAt) },
        scoreTrend = trend, summaryText = summary,
        updatedAt = (reviews.map { it.first.createdAt } + feedback.map { it.createdAt }).filterNotNull().maxOrNull(),
    )
    return profile to (reviews.map { it.first } + feedback).sortedByDescending { it.createdAt }
}

private fun StubApiServer.reviewEvent(result: ReviewResult, source: String, studentId: String, title: String, fullScore: Double, at: String) = StudentMemoryEvent(
    id = newId("event"), studentId = studentId, subject = result.language, source = source, assignmentTitle = title,
    score = result.overallScore, fullScore = fullScore, dimensionScores = result.dimensionScores,
    issueSummaries = result.issues.map { "${it.category}：${it.description}" },
    correctionExamples = result.issues.mapNotNull { i -> i.correction?.let { "${i.span ?: ""} → $it" } },
    practiceFocuses = result.improvementPriorities.map { it.focus }, practiceTasks = result.practiceTasks, createdAt = at,
)

/** Two prompts per subject and school stage. */
internal val PracticePrompts: List<PracticePrompt> = listOf(
    prompt("en-primary-1", "english", "primary", "My Family", "Write about your family members and what you like to do together.", "记叙", 15, "40 词左右", listOf("family", "daily life")),
    prompt("en-primary-2", "english", "primary", "My Favourite Animal", "Describe an animal you like: what it looks like and why you like it.", "描写", 15, "40 词左右", listOf("animals")),
    prompt("en-junior-1", "english", "junior", "A Letter to My Pen Friend", "Write a letter to your pen friend about your school life.", "书信", 15, "80 词左右", listOf("letter", "school")),
    prompt("en-junior-2", "english", "junior", "My Weekend", "Write about what you did last weekend and how you felt.", "记叙", 15, "80 词左右", listOf("past tense", "daily life")),
    prompt("en-senior-1", "english", "senior", "读后续写：The Lost Wallet", "Read the beginning of the story and continue it in two paragraphs.", "读后续写", 25, "150 词左右", listOf("continuation"), "continuation_writing"),
    prompt("en-senior-2", "english", "senior", "应用文：An Invitation Letter", "Write a letter inviting a foreign teacher to your school's culture festival.", "应用文", 15, "80 词左右", listOf("letter", "practical"), "practical_writing"),
    prompt("zh-primary-1", "chinese", "primary", "我的好朋友", "写一写你的好朋友，用一两件事表现他的特点。", "写人", 30, "400 字以上", listOf("写人", "记事")),
    prompt("zh-primary-2", "chinese", "primary", "我爱的季节", "写出你喜欢的季节的景物特点和你的感受。", "写景", 30, "400 字以上", listOf("写景")),
    prompt("zh-junior-1", "chinese", "junior", "那一刻，我长大了", "以「那一刻，我长大了」为题，写一篇记叙文。", "记叙文", 50, "600 字以上", listOf("成长", "记叙")),
    prompt("zh-junior-2", "chinese", "junior", "我的书架", "介绍你的书架和你最喜欢的一本书，说明理由。", "说明文", 50, "600 字以上", listOf("阅读")),
    prompt("zh-senior-1", "chinese", "senior", "论坚持", "以「坚持」为话题，写一篇议论文，观点明确，论据充分。", "议论文", 60, "800 字以上", listOf("议论", "品质")),
    prompt("zh-senior-2", "chinese", "senior", "在时代的浪潮中", "结合材料，谈谈青年如何在时代发展中找准自己的位置。", "任务驱动型作文", 60, "800 字以上", listOf("时代", "青年")),
)

private fun prompt(
    id: String, subject: String, stage: String, title: String, text: String, category: String, fullScore: Int,
    words: String, tags: List<String>, taskType: String? = null,
) = PracticePrompt(
    id = id, subject = subject, schoolStage = stage, title = title, source = "替身题库", promptText = text,
    description = "$category · $words", category = category, writingTaskType = taskType, fullScore = fullScore,
    requirements = listOf("紧扣题目", "字数：$words"), wordCountHint = words, tags = tags,
    difficulty = if (stage == "senior") "hard" else if (stage == "junior") "medium" else "easy",
)
