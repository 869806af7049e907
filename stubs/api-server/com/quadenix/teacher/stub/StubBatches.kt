/*
 * Review schedules (batches), their submissions and jobs, essays (reviewed submissions), publish
 * and retract, resetting a student, and the submission listing. All stored for real. Reading a
 * batch, an essay or the submission list counts as one poll for the reviews it shows.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.BatchCreateExampleResponse
import com.quadenix.teacher.data.BatchCreateRequest
import com.quadenix.teacher.data.BatchCreateResponse
import com.quadenix.teacher.data.BatchDetailResponse
import com.quadenix.teacher.data.BatchListResponse
import com.quadenix.teacher.data.BatchPublishResponse
import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.BatchStudentResetResponse
import com.quadenix.teacher.data.BatchStudentSummary
import com.quadenix.teacher.data.BatchTitleUpdateRequest
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.EssayDetailResponse
import com.quadenix.teacher.data.EssayListResponse
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.SubmissionListResponse
import com.quadenix.teacher.data.SubmissionRecord

internal fun StubApiServer.batchRoutes() {
    route("GET", "/api/batch-create-example") { reply(BatchCreateExampleResponse(status = "ok", request = exampleBatch())) }
    route("POST", "/api/batches") { call -> reply(saveBatch(call.read())) }
    route("GET", "/api/batches") { call ->
        val publishStatus = call.query("publishStatus")
        val teacherId = call.query("teacherId")
        val items = batches.filter { (publishStatus == null || it.publishStatus == publishStatus) && (teacherId == null || it.teacherId == teacherId) }
            .sortedByDescending { it.updatedAt }
        reply(BatchListResponse(status = "ok", items = items, total = items.size))
    }
    route("GET", "/api/batches/{batchId}") { call ->
        val batch = batchOf(call.param("batchId"), call.query("teacherId"))
        advanceReviews { pending -> submissions.any { it.id == pending.targetId && it.batchId == batch.id } }
        reply(BatchDetailResponse(status = "ok", item = batchOf(batch.id, null), submissions = batchSubmissions(batch.id), jobs = jobs.filter { it.batchId == batch.id }))
    }
    route("PATCH", "/api/batches/{batchId}/title") { call ->
        val request = call.read<BatchTitleUpdateRequest>()
        val batch = batchOf(call.param("batchId"), request.teacherId.trim().ifEmpty { null })
        val title = request.assignmentTitle.trim().ifEmpty { throw ApiError(400, "请输入作文题目。") }
        replaceBatch(batch.copy(assignmentTitle = title, updatedAt = now()))
        reply(BatchCreateResponse(status = "ok", message = "题目已更新。", batch = batchOf(batch.id, null), submissions = batchSubmissions(batch.id), jobs = jobs.filter { it.batchId == batch.id }))
    }
    route("GET", "/api/batches/{batchId}/essays") { call ->
        val batch = batchOf(call.param("batchId"), call.query("teacherId"))
        val items = batchSubmissions(batch.id).mapNotNull { essayView(it.id) }
        reply(EssayListResponse(status = "ok", items = items, total = items.size))
    }
    route("GET", "/api/essays/{submissionId}") { call ->
        val id = call.param("submissionId")
        val submission = submissions.firstOrNull { it.id == id } ?: throw ApiError(404, "作文不存在。")
        batchOf(submission.batchId, call.query("teacherId"))
        advanceReviews { it.targetId == id }
        reply(EssayDetailResponse(status = "ok", item = essayView(id) ?: throw ApiError(404, "这篇作文还没有批改结果。")))
    }
    route("POST", "/api/batches/{batchId}/publish") { call -> reply(setPublished(call.param("batchId"), call.query("teacherId"), true)) }
    route("POST", "/api/batches/{batchId}/retract") { call -> reply(setPublished(call.param("batchId"), call.query("teacherId"), false)) }
    route("POST", "/api/batches/{batchId}/students/{studentId}/reset") { call ->
        val batch = batchOf(call.param("batchId"), call.query("teacherId"))
        val studentId = call.param("studentId")
        val submission = submissions.lastOrNull { it.batchId == batch.id && it.studentId == studentId }
            ?: throw ApiError(404, "这个批次里没有这名学生。")
        pendingReviews.removeAll { it.targetId == submission.id }
        essays.remove(submission.id)
        jobs.removeAll { it.submissionId == submission.id }
        val reset = submission.copy(
            status = "scheduled", pageCount = 0, sourceImageCount = 0, ocrConfidence = 0.0, reviewConfidence = 0.0,
            overallScore = null, needsHumanReview = false, reviewAttemptId = null, updatedAt = now(),
        )
        replaceSubmission(reset)
        val updated = refreshBatch(batch.id)
        reply(BatchStudentResetResponse(
            status = "ok", message = "已重置${submission.studentName}的批改。", batch = updated, submission = submissionView(reset),
            reviewedCount = updated.reviewedCount, remainingJobCount = jobs.count { it.batchId == batch.id && it.status in ActiveJobStatuses },
        ))
    }
    route("GET", "/api/submissions") { call ->
        val includeDraft = call.query("includeDraft") == "1"
        val classId = call.query("classId")
        val teacherId = call.query("teacherId")
        val language = call.query("language")
        val identity = listOfNotNull(call.query("studentId"), call.query("studentCode"), call.query("studentName"))
        fun matches(s: SubmissionRecord): Boolean {
            val batch = batches.firstOrNull { it.id == s.batchId } ?: return false
            return (includeDraft || batch.publishStatus == "published") &&
                (classId == null || batch.classId == classId) && (teacherId == null || batch.teacherId == teacherId) &&
                (language == null || batch.language == language) &&
                (identity.isEmpty() || identity.any { it == s.studentId || it.equals(s.studentCode, ignoreCase = true) || it == s.studentName })
        }
        advanceReviews { pending -> submissions.any { it.id == pending.targetId && matches(it) } }
        val items = submissions.filter(::matches).map(::submissionView).sortedByDescending { it.updatedAt }
        reply(SubmissionListResponse(status = "ok", items = items, total = items.size))
    }
}

internal val ActiveJobStatuses = setOf("pending", "running")

internal fun StubApiServer.batchOf(batchId: String, teacherId: String?): BatchRecord =
    batches.firstOrNull { it.id == batchId && (teacherId == null || it.teacherId == teacherId) } ?: throw ApiError(404, "批次不存在。")

internal fun BatchRecord.summaryOf(studentId: String) = studentSummaries.firstOrNull { it.studentId == studentId }

internal fun StubApiServer.replaceBatch(batch: BatchRecord) {
    val index = batches.indexOfFirst { it.id == batch.id }
    if (index >= 0) batches[index] = batch else batches += batch
}

internal fun StubApiServer.replaceSubmission(submission: SubmissionRecord) {
    val index = submissions.indexOfFirst { it.id == submission.id }
    if (index >= 0) submissions[index] = submission else submissions += submission
}

internal fun StubApiServer.replaceJob(job: JobRecord) {
    val index = jobs.indexOfFirst { it.id == job.id }
    if (index >= 0) jobs[index] = job else jobs += job
}

/** A submission with its batch's title, language, date and publish state. */
internal fun StubApiServer.submissionView(s: SubmissionRecord): SubmissionRecord {
    val batch = batches.firstOrNull { it.id == s.batchId } ?: return s
    return s.copy(batchPublishStatus = batch.publishStatus, assignmentTitle = batch.assignmentTitle, language = batch.language, scheduleDate = batch.scheduleDate)
}

private fun StubApiServer.batchSubmissions(batchId: String) = submissions.filter { it.batchId == batchId }.map(::submissionView)

/** The stored review of a submission with current submission and batch fields, or null if not reviewed. */
internal fun StubApiServer.essayView(submissionId: String): EssayDetail? {
    val essay = essays[submissionId] ?: return null
    val submission = submissionView(submissions.first { it.id == submissionId })
    return essay.copy(submission = submission, batchPublishStatus = submission.batchPublishStatus, assignmentTitle = submission.assignmentTitle, scheduleDate = submission.scheduleDate)
}

/** Recomputes a batch's counts, summaries and status from its submissions and jobs. */
internal fun StubApiServer.refreshBatch(batchId: String): BatchRecord {
    val batch = batches.first { it.id == batchId }
    val subs = submissions.filter { it.batchId == batchId }
    val summaries = batch.studentSummaries.map { summary ->
        val s = subs.lastOrNull { it.studentId == summary.studentId }
        val review = s?.let { essays[it.id]?.reviewResult }
        summary.copy(
            reviewStatus = s?.status,
            resultSummary = review?.let { "得分 ${fmt(it.overallScore ?: 0.0)} 分：${it.overallComment.take(40)}" },
            issueKeywords = review?.issues?.map { it.category }?.distinct().orEmpty(),
        )
    }
    val reviewed = subs.count { it.id in essays }
    val active = summaries.count { it.status == "active" }
    val updated = batch.copy(
        status = when {
            subs.any { s -> pendingReviews.any { it.targetId == s.id } } -> "reviewing"
            reviewed > 0 && reviewed >= active -> "reviewed"
            reviewed > 0 -> "partially_reviewed"
            else -> "scheduled"
        },
        submissionCount = subs.size, jobCount = jobs.count { it.batchId == batchId }, reviewedCount = reviewed,
        activeStudentCount = active, studentSummaries = summaries, updatedAt = now(),
    )
    replaceBatch(updated)
    return updated
}

/** Creates a batch, or updates the one named by batchId; a scheduled submission per active student. */
private fun StubApiServer.saveBatch(request: BatchCreateRequest): BatchCreateResponse {
    val teacherId = request.teacherId.trim().ifEmpty { throw ApiError(400, "缺少老师账号。") }
    val classId = request.classId.trim().ifEmpty { throw ApiError(400, "请先选择班级。") }
    val title = request.assignmentTitle.trim().ifEmpty { throw ApiError(400, "请输入作文题目。") }
    val existing = request.batchId?.let { id -> batches.firstOrNull { it.id == id } }
    if (existing != null && existing.teacherId != teacherId) throw ApiError(403, "这个批次属于其他老师。")
    val time = now()
    val id = existing?.id ?: request.batchId?.trim()?.ifEmpty { null } ?: newId("batch")
    val summaries = (existing?.studentSummaries.orEmpty().associateBy { it.studentId } +
        request.submissions.associate { it.studentId to summaryOf(it) }).values.toList()
    val batch = (existing ?: BatchRecord(
        id = id, teacherId = teacherId, classId = classId, language = request.language, assignmentTitle = title,
        status = "scheduled", submissionCount = 0, jobCount = 0, createdAt = time, updatedAt = time,
    )).copy(
        classId = classId, language = request.language.trim().ifEmpty { "english" }, assignmentTitle = title, notes = request.notes,
        reviewTone = request.reviewTone ?: existing?.reviewTone, fullScore = request.fullScore ?: existing?.fullScore,
        scheduleDate = request.scheduleDate ?: existing?.scheduleDate, assignmentContext = request.assignmentContext ?: existing?.assignmentContext,
        studentSummaries = summaries,
    )
    replaceBatch(batch)
    request.submissions.filter { it.status == "active" }.forEach { draft ->
        if (submissions.none { it.batchId == id && it.studentId == draft.studentId }) {
            submissions += SubmissionRecord(
                id = newId("sub"), batchId = id, studentId = draft.studentId, studentName = draft.studentName, studentCode = draft.studentCode,
                status = "scheduled", pageCount = 0, sourceImageCount = 0, ocrConfidence = 0.0, reviewConfidence = 0.0,
                needsHumanReview = false, createdAt = time, updatedAt = time,
            )
        }
    }
    val updated = refreshBatch(id)
    return BatchCreateResponse(
        status = "ok", message = if (existing != null) "批改计划已更新。" else "批改计划已创建。", batch = updated,
        submissions = batchSubmissions(id), jobs = jobs.filter { it.batchId == id },
    )
}

private fun summaryOf(draft: StudentSubmissionDraft) =
    BatchStudentSummary(draft.studentId, draft.studentName, draft.studentCode, status = draft.status)

private fun StubApiServer.setPublished(batchId: String, teacherId: String?, published: Boolean): BatchPublishResponse {
    val batch = batchOf(batchId, teacherId)
    val time = now()
    val updated = batch.copy(publishStatus = if (published) "published" else "draft", publishedAt = if (published) time else null, updatedAt = time)
    replaceBatch(updated)
    return BatchPublishResponse(
        status = "ok", message = if (published) "已发布给学生。" else "已撤回发布。", batch = updated, item = updated,
        visibleSubmissionCount = if (published) submissions.count { it.batchId == batchId && it.id in essays } else 0,
    )
}

/** An example request made from the newest class, or a small sample when there is none. */
private fun StubApiServer.exampleBatch(): BatchCreateRequest {
    val classroom = classes.maxByOrNull { it.updatedAt }
    val students = classroom?.let { c -> classStudents.filter { it.classId == c.id && it.status == "active" } }.orEmpty()
    return BatchCreateRequest(
        teacherId = classroom?.teacherId ?: "teacher-example",
        classId = classroom?.id ?: "class-example",
        language = "english",
        assignmentTitle = "My Favourite Season",
        notes = if (classroom != null) "示例：${classroom.className}，${students.size} 名学生。" else "示例批次。",
        submissions = students.ifEmpty { null }?.map { StudentSubmissionDraft(it.id, it.name, it.studentCode, 0, 0) }
            ?: listOf(StudentSubmissionDraft("student-example-1", "示例学生", "01", 0, 0)),
        fullScore = 15,
    )
}
