/*
 * Polls the batch bundle for a fixed number of rounds, waiting before each one, and uses each
 * pending submission's status to update that student's review draft and the batch queue message.
 * An entry leaves pending once its status counts as terminal. When nothing is left pending, it
 * refreshes the score summary and student history and returns. A failed load only leaves a retry
 * message on the drafts. If all rounds run out, the remaining drafts stay marked as queued in the
 * background.
 */
package com.quadenix.teacher.ui

import kotlinx.coroutines.delay

internal suspend fun pollTeacherBatchImageReviewsUntilDone(
    model: MainViewModel,
    targets: Map<String, TeacherReviewPollTarget>,
    batchId: String,
) {
    var pending = targets
    // Failures over all rounds: a finished draft leaves pending, so each counts once.
    var failedCount = 0
    repeat(BACKGROUND_REVIEW_POLL_ATTEMPTS) { attempt ->
        delay(BACKGROUND_REVIEW_POLL_DELAY_MS)
        // Any exception from the load becomes null and is handled the same way as a missing
        // bundle.
        val bundle = runCatching { model.loadBatchBundle(batchId, true) }.getOrNull()
        if (bundle == null) {
            pending.forEach { (orderKey, _) ->
                model.updateStudentReviewDraft(orderKey) { draft ->
                    draft.copy(
                        lastMessage = "后台批改已提交，批量刷新暂时失败，稍后继续自动尝试。",
                    )
                }
            }
            // This ends only the current round: pending stays as it was, but the round still
            // counts toward the attempt limit.
            return@repeat
        }

        val submissionsById = bundle.submissions.associateBy { it.id }
        val completedOrderKeys = mutableSetOf<String>()
        var reviewReadyCount = 0
        pending.forEach { (orderKey, target) ->
            val status = submissionsById[target.submissionId]?.status
            val isTerminal = model.isTerminalTeacherSubmissionStatus(status)
            val isReviewReady = status.equals("review_ready", ignoreCase = true)
            // Terminal is checked first, so a status the model treats as terminal is never counted
            // as review-ready.
            if (isTerminal) {
                completedOrderKeys += orderKey
                if (status.equals("failed", ignoreCase = true)) {
                    failedCount += 1
                }
            } else if (isReviewReady) {
                reviewReadyCount += 1
            }
            model.updateStudentReviewDraft(orderKey) { draft ->
                draft.copy(
                    lastMessage =
                        if (isTerminal) {
                            if (status.equals("failed", ignoreCase = true)) {
                                "后台批改失败，请查看该作文状态后重试。"
                            } else {
                                "后台批改完成，点击历史结果查看。"
                            }
                        } else if (isReviewReady) {
                            "主批改已出，专属练习和完整报告正在生成中。"
                        } else {
                            "后台批改中，整批自动刷新 ${attempt + 1}/$BACKGROUND_REVIEW_POLL_ATTEMPTS 次。"
                        },
                    isSubmitting = false,
                    isBackgroundQueued = !isTerminal,
                    backgroundQueuedAtMillis =
                        if (isTerminal) {
                            null
                        } else {
                            // Keeps the first queued time and stamps the current time only when
                            // none was recorded.
                            draft.backgroundQueuedAtMillis ?: System.currentTimeMillis()
                        },
                )
            }
        }
        // The completed figure adds earlier rounds to this one: for example, 5 targets with 3
        // pending and 2 finishing now gives 5 - 3 + 2 = 4 of 5. The failure count covers all
        // rounds.
        model.state =
            model.state.copy(
                reviewQueueMessage =
                    if (completedOrderKeys.isEmpty()) {
                        // The ready or progress text appears only when nothing finished in this
                        // round, even if some finished in earlier rounds.
                        if (reviewReadyCount > 0) {
                            "整批已有 $reviewReadyCount 份主批改可查看，专属练习和完整报告仍在生成。"
                        } else {
                            "整批后台批改中，已自动刷新 ${attempt + 1}/$BACKGROUND_REVIEW_POLL_ATTEMPTS 次。"
                        }
                    } else {
                        "整批后台批改已完成 ${targets.size - pending.size + completedOrderKeys.size}/${targets.size} 份，失败 $failedCount 份。"
                    },
                selectedBatch = bundle.batch,
                selectedBatchSubmissions = bundle.submissions,
                selectedBatchJobs = bundle.jobs,
                selectedBatchEssayDetails = bundle.essays,
            )
        // Filtering comes after the draft updates, so finished entries still get their final
        // message this round.
        pending = pending.filterKeys { orderKey -> orderKey !in completedOrderKeys }
        if (pending.isEmpty()) {
            model.refreshScheduleScoreSummary()
            model.refreshTeacherStudentHistory()
            return
        }
    }
    // This is reached only when the rounds run out with entries still pending, including rounds
    // where the load failed.
    pending.forEach { (orderKey, _) ->
        model.updateStudentReviewDraft(orderKey) { draft ->
            draft.copy(
                lastMessage = "后台仍在批改中。稍后进入历史作业刷新即可查看结果。",
                isSubmitting = false,
                isBackgroundQueued = true,
                backgroundQueuedAtMillis = draft.backgroundQueuedAtMillis ?: System.currentTimeMillis(),
            )
        }
    }
}
