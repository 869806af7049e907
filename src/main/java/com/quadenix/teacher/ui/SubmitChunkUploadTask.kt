/*
 * Uploads one chunk of student drafts while holding a permit from the shared semaphore, then
 * records each student's outcome in the shared tallies, the student drafts and the progress
 * message. The request draft combines batch-wide settings from the model state with each student's
 * images, notes and preferences. If the upload throws anything other than cancellation, the batch
 * is reloaded and each student is judged from the server's submission records and jobs.
 * Cancellation is rethrown before any tallies change, so a cancelled chunk leaves the shared
 * counts untouched.
 */
package com.quadenix.teacher.ui

import android.content.ContentResolver
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.BatchImageReviewDraft
import com.quadenix.teacher.data.BatchImageReviewStudentDraft
import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.StudentSubmissionDraft
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.jvm.internal.Ref

/**
 * Uploads one chunk of a larger batch submission. The counters, accepted sets and map are shared
 * by all chunks, so unless the chunk is cancelled, every student in it adds exactly one to
 * completedCount and one to either successCount or failureCount.
 */
internal class SubmitChunkUploadTask(
    private val uploadSemaphore: Semaphore,
    private val model: MainViewModel,
    private val chunkIndex: Int,
    private val chunks: List<List<Pair<String, StudentSubmissionDraft>>>,
    private val chunk: List<Pair<String, StudentSubmissionDraft>>,
    private val reviewBatch: BatchRecord,
    private val assignmentContext: AssignmentContext?,
    private val contentResolver: ContentResolver,
    private val failureCount: Ref.IntRef,
    private val successCount: Ref.IntRef,
    private val completedCount: Ref.IntRef,
    private val acceptedStudentIds: MutableSet<String>,
    private val acceptedReviewTargets: MutableMap<String, TeacherReviewPollTarget>,
    private val pendingStudents: List<Pair<String, StudentSubmissionDraft>>,
) {
    /**
     * The permit is held through both the upload and the recovery reload, so the semaphore limits
     * how many chunks are doing either at once.
     */
    suspend fun run() {
        uploadSemaphore.withPermit {
            try {
                // chunkIndex is zero-based, so index 0 of 3 chunks is shown as 1/3.
                val chunkPosition = chunkIndex + 1
                model.state = model.state.copy(
                    reviewQueueMessage = "正在压缩第 $chunkPosition/${chunks.size} 组图片：${chunk.size} 份作文 ...",
                )
                model.state = model.state.copy(
                    reviewQueueMessage = "正在上传第 $chunkPosition/${chunks.size} 组到后台队列：${chunk.size} 份作文 ...",
                )
                // Teacher and class ids are trimmed. Images, notes and preferences are read from
                // the model for each studentId, and the pair's draft is passed alongside them.
                val chunkDraft = BatchImageReviewDraft(
                    reviewBatch.id,
                    model.state.teacherId.trim(),
                    model.state.classId.trim(),
                    model.state.teacherSubject.reviewLanguage(),
                    reviewBatch.assignmentTitle,
                    model.currentReviewNotes(),
                    model.state.promptImages,
                    model.currentTeacherPreferences(),
                    assignmentContext,
                    chunk.map { (studentId, draft) ->
                        BatchImageReviewStudentDraft(
                            draft,
                            model.reviewDraft(studentId).images,
                            model.currentReviewNotes(studentId),
                            model.currentTeacherPreferences(studentId),
                        )
                    },
                )
                // Any non-cancellation exception thrown from here on goes to the recovery branch
                // below.
                val response = model.repository.submitBatchImageReviews(
                    model.state.apiBase,
                    chunkDraft,
                    contentResolver,
                )
                // Membership is applied only when the response includes it.
                response.teacherMembership?.let { model.applyTeacherMembership(it) }
                // If a studentId appears twice in the response, associateBy keeps the last item. A
                // student missing from the response gets a null item and is counted as a failure.
                val responseByStudentId = response.items.associateBy { it.studentId }
                chunk.forEach { (studentId, draft) ->
                    val item = responseByStudentId[studentId]
                    // A student counts as accepted only if the status is "grading" (any case) and
                    // both batchId and submissionId are non-blank. For a null item, equals on the
                    // null status returns false.
                    val serverAccepted = item?.status.equals("grading", ignoreCase = true)
                        && !item?.adminRecord?.batchId.isNullOrBlank()
                        && !item?.adminRecord?.submissionId.isNullOrBlank()
                    completedCount.element += 1
                    if (serverAccepted) {
                        successCount.element += 1
                        acceptedStudentIds += studentId
                        // The acceptance check guarantees submissionId is non-blank here, so
                        // orEmpty never supplies the value.
                        acceptedReviewTargets[studentId] = TeacherReviewPollTarget(
                            item?.adminRecord?.submissionId.orEmpty(),
                            draft.studentName,
                        )
                        model.updateStudentReviewDraft(studentId) { student ->
                            student.copy(lastMessage = "已提交后台批改队列，完成后自动刷新结果。", isSubmitting = false, isBackgroundQueued = true, backgroundQueuedAtMillis = System.currentTimeMillis())
                        }
                    } else {
                        // The shown reason is the item's error if present, otherwise its message,
                        // otherwise the fixed text for a missing task.
                        failureCount.element += 1
                        model.updateStudentReviewDraft(studentId) { student ->
                            ReviewNotQueuedUpdate(item?.error ?: item?.message ?: "服务器没有返回该学生的批改任务。")(student)
                        }
                    }
                    // The totals are shared across chunks, so after this student the text may read
                    // 5/12 even though this chunk holds fewer students.
                    model.state = model.state.copy(
                        reviewQueueMessage = "整批提交进度：${completedCount.element}/${pendingStudents.size}，已提交 ${successCount.element}，失败 ${failureCount.element}。后台会按队列并发批改。",
                    )
                }
            } catch (error: CancellationException) {
                // Rethrowing keeps coroutine cancellation working and skips the recovery tallies.
                throw error
            } catch (error: Exception) {
                // The upload may have reached the server before failing; confirm each student from the refreshed batch.
                val refreshed = runCatching { model.loadBatchBundle(reviewBatch.id, true) }.getOrNull()
                // runCatching turns a failed reload into null, and then every student in the chunk
                // is counted as a failure. For each student, the record with the greatest
                // updatedAt is kept.
                val submissionsByStudent = refreshed?.submissions
                    ?.groupBy { it.studentId }
                    ?.mapValues { (_, records) -> records.maxByOrNull { it.updatedAt } }
                    ?: emptyMap()
                // Only ocr, review or practice jobs that are pending, running or succeeded count
                // as evidence. Jobs in any other status are ignored.
                val activeJobsBySubmission = refreshed?.jobs
                    ?.filter {
                        it.type.lowercase() in setOf("ocr", "review", "practice") &&
                            it.status.lowercase() in setOf("pending", "running", "succeeded")
                    }
                    ?.groupBy { it.submissionId }
                    ?: emptyMap()
                // Each student adds one to completedCount whether or not the server confirms the
                // submission.
                chunk.forEach { (studentId, _) ->
                    completedCount.element += 1
                    val record = submissionsByStudent[studentId]
                    // A record counts as queued only if its status is not "scheduled" and it has
                    // images, pages, a counted job or one of the listed statuses. For example, a
                    // record with status "scheduled" and 3 images is not counted.
                    val submittedToQueue = record != null &&
                        !record.status.equals("scheduled", ignoreCase = true) &&
                        (
                            record.sourceImageCount > 0 ||
                                record.pageCount > 0 ||
                                !activeJobsBySubmission[record.id].isNullOrEmpty() ||
                                record.status.lowercase() in setOf(
                                    "uploaded",
                                    "ocr_pending",
                                    "ocr_done",
                                    "review_pending",
                                    "review_ready",
                                    "review_done",
                                    "needs_review",
                                    "export_pending",
                                    "export_done",
                                )
                            )
                    if (submittedToQueue) {
                        successCount.element += 1
                        acceptedStudentIds += studentId
                        // submittedToQueue already implies a record exists, but this check is
                        // needed because the Boolean does not smart-cast record to non-null.
                        if (record != null) {
                            acceptedReviewTargets[studentId] = TeacherReviewPollTarget(
                                record.id,
                                record.studentName,
                            )
                        }
                        model.updateStudentReviewDraft(studentId) { student ->
                            student.copy(lastMessage = "上传连接中断，但已从后台确认入队，完成后自动刷新结果。", isSubmitting = false, isBackgroundQueued = true, backgroundQueuedAtMillis = System.currentTimeMillis())
                        }
                    } else {
                        // Students with no record, or with a record that shows no upload evidence,
                        // are told to resubmit.
                        failureCount.element += 1
                        model.updateStudentReviewDraft(studentId) { student ->
                            ReviewNotQueuedUpdate("上传连接中断，后台没有找到该学生的提交，请重新提交。")(student)
                        }
                    }
                }
                // The selected batch view is replaced only when the reload succeeded, so a failed
                // reload leaves the earlier data in place.
                if (refreshed != null) {
                    model.state = model.state.copy(
                        selectedBatch = refreshed.batch,
                        selectedBatchSubmissions = refreshed.submissions,
                        selectedBatchJobs = refreshed.jobs,
                        selectedBatchEssayDetails = refreshed.essays,
                    )
                }
                // The success and failure totals include every chunk finished so far, not just
                // this one.
                model.state = model.state.copy(
                    reviewQueueMessage = if (failureCount.element == 0) {
                        "整批上传连接中断，但已从后台确认 ${successCount.element} 份入队。请刷新查看批改结果。"
                    } else {
                        "整批上传连接中断，已从后台确认 ${successCount.element} 份入队，仍有 ${failureCount.element} 份未确认；请刷新后补交未进入队列的学生。"
                    },
                )
            }
        }
    }
}
