/*
 * Compose UI tests of the Review tab, run with MainActivity and a stub server signed in as a
 * teacher. Schedules and the class are created on the server through a separate
 * EssayApiRepository, and then the UI is driven. The tests pick images through a faked gallery
 * result, submit one student or the whole schedule, and view, reset, publish and retract results.
 * They also list, search and rename schedules, and check the messages for missing images, a
 * refused request and a lost connection. await moves the looper clock forward one second per check
 * so that background polls advance.
 */
package com.quadenix.teacher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.quadenix.teacher.data.BatchCreateRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.data.ClassroomStudentDraft
import com.quadenix.teacher.data.ClassroomUpsertRequest
import com.quadenix.teacher.ui.TeacherTab
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The Review tab as a teacher uses it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class BatchReviewTest {
    /**
     * The server rule comes first, so it is already running when the activity launches and makes
     * its first requests.
     */
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "teacher")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Every schedule and the saved class use these two students, so index 0 is 张三 and index 1 is
     * 李四 in the per-student buttons.
     */
    private val students = listOf(
        StudentSubmissionDraft("stu-1", "张三", "01", 0, 0),
        StudentSubmissionDraft("stu-2", "李四", "02", 0, 0),
    )

    /** Waits, moving the app's clock a second at a time so the background polls run. */
    private fun await(timeoutMs: Long = 30_000, condition: () -> Boolean) =
        rule.waitUntil(timeoutMs) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); condition() }

    /**
     * With substring set to true, the text may match anywhere inside a node.
     */
    private fun seen(text: String, substring: Boolean = false) = rule.onAllNodesWithTextCount(text, substring) > 0

    /**
     * The schedule is created straight on the server, with a full score of 50, before the UI opens
     * it.
     */
    private fun createSchedule(title: String) = runBlocking {
        EssayApiRepository().submitBatch(
            server.server.baseUrl,
            BatchCreateRequest(teacherId = server.account.id, classId = "class-1", language = "chinese", assignmentTitle = title, notes = "", submissions = students, fullScore = 50),
        ).batch!!
    }

    /** Saves the class on the server, enters the teacher workspace (which loads it) and opens the Review tab. */
    private fun openReviewTab(): MainViewModel {
        // The class is saved before entering the workspace, so the workspace load finds both
        // students.
        runBlocking {
            EssayApiRepository().saveClassroom(server.server.baseUrl, "class-1", ClassroomUpsertRequest(server.account.id, "初一1班", students.map { ClassroomStudentDraft(it.studentId, it.studentName, it.studentCode) }))
        }
        await { seen("进入老师端") }
        rule.onNodeWithText("进入老师端").performClick()
        // The provider is keyed to the activity, so this returns the same view model the activity
        // uses.
        val viewModel = ViewModelProvider(rule.activity)[MainViewModel::class.java]
        // Waits until the load has put both students into state before switching tabs.
        await { viewModel.state.students.size == 2 }
        viewModel.selectTeacherTab(TeacherTab.Review)
        return viewModel
    }

    private fun openSchedule(title: String) {
        await { seen(title) }
        // Clicks the first open button; each caller has created a single schedule.
        rule.onNodeWithText("打开日程").performScrollTo().performClick()
        // Waits for the student rows to appear and for loading to end, so later clicks land on a
        // settled list.
        await { seen("一键批改") && seen("张三") && !ViewModelProvider(rule.activity)[MainViewModel::class.java].state.isLoadingReviewSchedule }
    }

    private fun studentButton(label: String, index: Int) =
        rule.onAllNodesWithText(label, useUnmergedTree = true)[index].apply { performScrollTo() }

    private fun pickFromGallery(index: Int, name: String) {
        studentButton("作文图片", index).performClick()
        rule.onNodeWithText("相册添加").performClick()
        // The file size depends on the name length; for example, a.jpg gives 600 + 5 × 37 = 785
        // bytes, so each pick is a distinct file.
        val file = File(rule.activity.cacheDir, name).apply { writeBytes(ByteArray(600 + name.length * 37) { it.toByte() }) }
        // The picker intent the app launched is answered with RESULT_OK and the file's Uri, as a
        // gallery would answer it.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // A pick counts as done once the message about the added image appears.
        await { seen("本次添加 1 张作文图片", substring = true) }
    }

    @Test
    fun oneStudentGetsImagesSuggestionReviewResultAndReset() {
        createSchedule("我的家乡")
        openReviewTab()
        openSchedule("我的家乡")
        pickFromGallery(0, "zhang-1.jpg")
        // Picked images are held locally as pending until they are submitted.
        assertTrue(seen("待提交 1 张"))

        studentButton("教师补充", 0).performClick()
        rule.onNode(hasText("写给批改的补充要求或评语")).performTextInput("多写细节")
        rule.onNodeWithText("保存补充").performClick()
        await { seen("教师补充：多写细节") }

        studentButton("提交批改", 0).performClick()
        rule.onNodeWithText("确认提交").performClick()
        // The queued state shows first, then completion arrives from the polls that await drives.
        await { seen("后台批改", substring = true) }
        await { seen("后台批改完成，点击历史结果查看。") }
        // The card now shows a score.
        assertTrue(seen(" 分", substring = true))

        studentButton("查看结果", 0).performClick()
        await { seen("张三 的批改结果") && seen("得分") }
        assertTrue(seen("老师提示：多写细节", substring = true)) // the suggestion went with the request
        rule.onNodeWithContentDescription("关闭").performClick()

        studentButton("重置", 0).performClick()
        rule.onNodeWithText("确认重置").performClick()
        await { seen("已重置张三的批改。") }
        // Reset keeps the local image, so it shows as pending again.
        await { seen("待提交 1 张") }
        // On the server, the submission goes back to the scheduled status.
        assertEquals("scheduled", server.server.submissions.first { it.studentId == "stu-1" }.status)
    }

    @Test
    fun submitAllThenPublishAndRetract() {
        val batch = createSchedule("一次难忘的旅行")
        openReviewTab()
        openSchedule("一次难忘的旅行")
        pickFromGallery(0, "a.jpg")
        pickFromGallery(1, "b.jpg")
        rule.onNodeWithText("一键批改").performScrollTo().performClick()
        await { seen("整批后台批改已完成 2/2 份，失败 0 份。") }
        // Depending on when the last poll landed, each student's message is either the queued one
        // or the done one, so the sum counts both.
        assertEquals(2, rule.onAllNodesWithTextCount("已提交后台批改队列", substring = true) + rule.onAllNodesWithTextCount("后台批改完成，点击历史结果查看。"))

        rule.onNodeWithText("发布给学生").performScrollTo().performClick()
        await { seen("已发布给学生。") }
        // The publish status is checked on the server record, not only in the UI.
        assertEquals("published", server.server.batches.first { it.id == batch.id }.publishStatus)

        rule.onNodeWithText("撤回发布").performScrollTo().performClick()
        // Retracting the publish returns the schedule to the drafts.
        await { seen("草稿日程") }
        assertEquals("draft", server.server.batches.first { it.id == batch.id }.publishStatus)
    }

    @Test
    fun schedulesListSearchRenameAndScores() {
        val draft = createSchedule("春天的声音")
        val published = createSchedule("我的老师")
        // Marks the second schedule as published on the server, with both essays done at 40 and
        // 30, before the UI loads.
        synchronized(server.server) {
            server.server.batches.replaceAll { if (it.id == published.id) it.copy(publishStatus = "published") else it }
            server.server.submissions.replaceAll { if (it.batchId == published.id) it.copy(status = "review_done", overallScore = if (it.studentId == "stu-1") 40.0 else 30.0) else it }
        }
        openReviewTab()
        await { seen("春天的声音") }
        // The list starts on the drafts, so the published schedule is hidden.
        assertTrue(!seen("我的老师"))
        await { seen("35") } // class average over both reviewed essays

        rule.onNodeWithText("已发布日程").performScrollTo().performClick()
        await { seen("我的老师") }
        // The published schedule's card shows both students' scores.
        assertTrue(seen("40 / 30"))
        rule.onNodeWithText("草稿日程").performScrollTo().performClick()
        rule.onNode(hasText("搜索日程")).performTextInput("秋天")
        // A search with no match shows the text for an empty draft list.
        await { seen("暂无草稿批改日程。") }
        // performTextReplacement swaps out the whole query instead of appending to it.
        rule.onNode(hasText("搜索日程")).performTextReplacement("春天")
        await { seen("春天的声音") }

        rule.onNodeWithText("重命名").performScrollTo().performClick()
        rule.onNode(hasText("日程名称")).performTextReplacement("春天的色彩")
        rule.onNodeWithText("保存名称").performClick()
        await { seen("已重命名为「春天的色彩」。") }
        // The new name is checked on the server record as well.
        assertEquals("春天的色彩", server.server.batches.first { it.id == draft.id }.assignmentTitle)
        rule.onNode(hasText("搜索日程")).performTextReplacement("")
        rule.onNodeWithText("打开日程").performScrollTo().performClick()
        await { seen("返回日程列表") }
        rule.onNodeWithText("返回日程列表").performScrollTo().performClick()
        // Back on the list, the schedule shows its new name and is still among the drafts.
        await { seen("春天的色彩") && seen("草稿日程") }
    }

    @Test
    fun noImagesRefusedRequestAndLostConnectionShowTheirMessages() {
        createSchedule("我的家乡")
        openReviewTab()
        openSchedule("我的家乡")
        // Index 1 is 李四, who has no images, so the submit is refused before any request is made.
        studentButton("提交批改", 1).performClick()
        rule.onNodeWithText("确认提交").performClick()
        await { seen("请先给该学生上传至少一张作文图片。") }

        pickFromGallery(0, "z.jpg")
        // Sets the teacher's review credits to zero on the server, so that the next submit is
        // refused.
        synchronized(server.server) {
            server.server.accounts.replaceAll { stored ->
                stored.also { it.account = it.account.copy(teacherMembership = it.account.teacherMembership!!.copy(reviewCredits = 0)) }
            }
        }
        studentButton("提交批改", 0).performClick()
        rule.onNodeWithText("确认提交").performClick()
        // Matched as a substring because the server's detail follows the prefix.
        await { seen("图片批改未确认入队：批改额度不足", substring = true) }

        // With the server stopped, the connection failure shows in the same not-queued message.
        server.server.stop()
        studentButton("提交批改", 0).performClick()
        rule.onNodeWithText("确认提交").performClick()
        await { seen("图片批改未确认入队：无法连接服务器，请检查网络后重试。") }
    }
}
