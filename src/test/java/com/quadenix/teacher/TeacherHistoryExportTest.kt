/*
 * Runs the history archive and export flows end to end on Robolectric against the stub server.
 * seedReviews builds a class and reviewed essays through the real repository calls, so the UI
 * later loads them from the server. The tests open the teacher side, search and page the history
 * list, open an essay's dialog and export PDF or DOCX. registerViewer adds a viewing activity to
 * Robolectric's package manager so the app's VIEW intent resolves. assertOpened checks both the
 * new file under cacheDir/exports and the intent started for it, comparing file names against a
 * snapshot taken just before each export.
 */
package com.quadenix.teacher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnyDescendant
import com.quadenix.teacher.data.BatchCreateRequest
import com.quadenix.teacher.data.ClassroomStudentDraft
import com.quadenix.teacher.data.ClassroomUpsertRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.ImageReviewRequest
import com.quadenix.teacher.data.ImageUploadPayload
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.data.TeacherPreferences
import java.io.File
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Office Open XML word-processing MIME type, used here and in the export rules test for DOCX
 * files and intents.
 */
internal const val DocxMime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

/** A class of [names] with reviewed essays made through the API: (batch, title, student index) each. */
internal fun StubServerRule.seedReviews(names: List<String>, essays: List<Triple<String, String, Int>>): List<String> = runBlocking {
    server.reviewPollsToFinish = 0
    val repository = EssayApiRepository()
    val saved = repository.saveClassroom(
        server.baseUrl, "class-7-2",
        ClassroomUpsertRequest(account.id, "初一2班", names.mapIndexed { i, name -> ClassroomStudentDraft(name = name, studentCode = "S%02d".format(i + 1)) }),
    )
    // Looks each name up in the saved roster to get the server-assigned id; with duplicate names,
    // first picks the earliest.
    val students = names.map { name -> saved.students.first { it.name == name } }
    essays.map { (batchId, title, index) ->
        val student = students[index]
        val request = ImageReviewRequest(
            batchId = batchId, teacherId = account.id, classId = "class-7-2", language = "chinese", assignmentTitle = title,
            notes = "", studentId = student.id, studentName = student.name, studentCode = student.studentCode,
            images = listOf(ImageUploadPayload("page-$index.jpg", "image/jpeg", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(ByteArray(300 + index * 7) { it.toByte() }))),
            teacherPreferences = TeacherPreferences(teacherNote = "注意分段"),
        )
        repository.postImageReview(server.baseUrl, request)
        student.id
    }
}

@RunWith(RobolectricTestRunner::class)
class TeacherHistoryExportTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "teacher")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Ten students: three named ones plus 学生1 to 学生7.
     */
    private val names = listOf("张三", "李四", "王五") + (1..7).map { "学生$it" }

    private fun seed() = server.seedReviews(
        names,
        listOf(Triple("batch-a", "我的妈妈", 0), Triple("batch-b", "春天", 0), Triple("batch-a", "我的妈妈", 1)) +
            (3..9).map { Triple("batch-a", "我的妈妈", it) },
    )

    private fun openHistoryTab() {
        rule.onNodeWithText("进入老师端").performClick()
        rule.onNodeWithText("历史档案").performClick()
    }

    /**
     * On timeout, prints every root's unmerged semantics tree before rethrowing, so the failure
     * log shows what was on screen.
     */
    private fun waitFor(text: String, substring: Boolean = false) = try {
        rule.waitUntil(15_000) { rule.onAllNodesWithTextCount(text, substring) > 0 }
    } catch (e: Throwable) {
        val roots = rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true)
        for (i in 0 until roots.fetchSemanticsNodes().size) println("TREE " + roots[i].printToString(Int.MAX_VALUE))
        throw e
    }

    private fun openEssay(title: String) {
        // Searching 张 brings 张三 into view; his dialog must list his two essays before one is
        // opened.
        rule.onNodeWithText("搜索姓名或学号").performTextInput("张")
        rule.onNodeWithText("张三").performClick()
        waitFor("张三的作文档案")
        waitFor("共 2 篇作文", substring = true)
        rule.onNodeWithText("《$title》").performClick()
        // Finds the dialog's scrollable container as the one holding its title, then scrolls it
        // until the export buttons are in view.
        rule.onNode(hasScrollAction() and hasAnyDescendant(hasText("张三的作文档案"))).performScrollToNode(hasText("导出 PDF"))
    }

    private fun registerViewer() {
        val viewer = ComponentName("com.example.viewer", "com.example.viewer.ViewActivity")
        shadowOf(rule.activity.packageManager).run {
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("application/pdf")
                addDataType(DocxMime)
            })
        }
    }

    /** Waits for the export message, then checks the cached file and the VIEW intent. */
    private fun assertOpened(extension: String, mime: String, before: Set<String>) {
        waitFor("已下载到", substring = true)
        // Only names missing from the snapshot count, so files from earlier exports in the same
        // test are ignored; exactly one must be new and non-empty.
        val exports = File(rule.activity.cacheDir, "exports").listFiles().orEmpty().filter { it.name !in before }
        assertEquals(1, exports.size)
        assertTrue(exports[0].name.endsWith(".$extension") && exports[0].length() > 0)
        // Takes the next activity the application started, which must be a VIEW intent with the
        // export's MIME type.
        val intent = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(mime, intent.type)
        // Dismisses the result dialog so the next export can start.
        rule.onNodeWithText("知道了").performClick()
    }

    private fun exportNames() = File(rule.activity.cacheDir, "exports").list().orEmpty().toSet()

    @Test
    fun historySearchesFiltersPagesAndShowsAnEssaysDetail() {
        seed()
        // A saved schedule holds a placeholder for each of the ten; only the essays handed in count.
        val roster = server.server.classStudents.filter { it.classId == "class-7-2" }
        runBlocking {
            // Adds a batch titled 秋天 with a zero-page, zero-image draft for every student on the
            // roster.
            EssayApiRepository().submitBatch(
                server.server.baseUrl,
                BatchCreateRequest(teacherId = server.account.id, classId = "class-7-2", language = "chinese", assignmentTitle = "秋天", notes = "", submissions = roster.map { StudentSubmissionDraft(it.id, it.name, it.studentCode, 0, 0) }),
            )
        }
        rule.onNodeWithText("进入老师端").performClick()
        // Waits for the class to load and for the view model to hold all ten students before
        // switching to history.
        rule.waitUntil(15_000) { rule.onAllNodesWithTextCount("初一2班", substring = true) > 0 && rule.viewModel.state.students.size == 10 }
        rule.onNodeWithText("历史档案").performClick()
        waitFor("共 10 名学生，10 篇作文。")
        // Nine students have essays, and the list shows eight on the first page and one on the
        // second, counted by their 最近： lines.
        rule.onNodeWithText("只看有作文").performClick()
        rule.onNodeWithText("第 1 / 2 页").assertExists()
        assertEquals(8, rule.onAllNodesWithTextCount("最近：", substring = true))
        rule.onNodeWithText("下一页").performScrollTo().performClick()
        rule.onNodeWithText("第 2 / 2 页").assertExists()
        assertEquals(1, rule.onAllNodesWithTextCount("最近：", substring = true))

        // Lower-case s02 still finds 李四, stored as S02, and only him.
        rule.onNodeWithText("搜索姓名或学号").performTextInput("s02")
        assertEquals(1, rule.onAllNodesWithTextCount("最近：", substring = true))
        rule.onNodeWithText("李四").assertExists()
        rule.onNodeWithText("搜索姓名或学号").performTextClearance()

        openEssay("春天")
        waitFor("总评")
        // The teacher note sent with each seeded review shows in the essay detail.
        assertTrue(rule.onAllNodesWithTextCount("老师提示：注意分段", substring = true) > 0)
        rule.onNodeWithContentDescription("关闭").performClick()
        rule.waitForIdle()
        // Closing the dialog removes its title from the tree.
        assertEquals(0, rule.onAllNodesWithTextCount("张三的作文档案"))
    }

    @Test
    fun essayExportFromTheHistoryDialogOpensPdfAndDocx() {
        seed()
        // The viewer is registered before any export, so the VIEW intents have an activity to
        // resolve to.
        registerViewer()
        openHistoryTab()
        waitFor("名学生，", substring = true)
        openEssay("我的妈妈")
        var before = exportNames()
        rule.onNodeWithText("导出 PDF").performClick()
        assertOpened("pdf", "application/pdf", before)
        before = exportNames()
        rule.onNodeWithText("导出 DOCX").performClick()
        assertOpened("docx", DocxMime, before)
    }

    @Test
    fun batchExportPollsTheJobThenOpensTheFile() {
        seed()
        registerViewer()
        rule.onNodeWithText("进入老师端").performClick()
        rule.onNodeWithText("智能批改").performClick()
        waitFor("我的妈妈")
        rule.onNodeWithText("搜索日程").performTextInput("妈妈")
        // The refresh's summary lines move the button, so the click waits for it.
        rule.waitUntil(15_000) { rule.onAllNodesWithTextCount("打开日程") > 0 && !rule.viewModel.state.isLoadingScheduleScoreSummary }
        rule.onNodeWithText("打开日程").performScrollTo().performClick()
        // 批量下载 is enabled once the schedule has loaded.
        rule.waitUntil(15_000) { rule.onAllNodesWithTextCount("批量下载") > 0 && !rule.viewModel.state.isLoadingReviewSchedule }
        rule.onNodeWithText("批量下载").performScrollTo().performClick()
        val before = exportNames()
        rule.onNodeWithText("保存为 PDF").performClick()
        // The job message shows first; assertOpened then waits for the download to finish.
        waitFor("正在准备 批量 PDF")
        assertOpened("pdf", "application/pdf", before)
        // The batch download went through one export job, which was polled at least twice before
        // the file was served.
        assertTrue(server.server.exportJobs.single().polls >= 2)
    }

    @Test
    fun aFailedDownloadAndAnEmptyHistoryShowTheirMessages() {
        openHistoryTab()
        // Before seeding, the history shows its empty-state text; 刷新 then reloads it from the
        // server.
        waitFor("还没有学生历史档案。批改完成后，学生的作文会出现在这里。")
        seed()
        rule.onNodeWithText("刷新").performClick()
        waitFor("名学生，", substring = true)
        openEssay("我的妈妈")
        // Clearing the stub's stored files makes the download get HTTP 404, and the message nests
        // the download error inside the prepare error.
        server.server.files.clear()
        rule.onNodeWithText("导出 PDF").performClick()
        waitFor("准备 PDF 失败：下载 PDF 失败：HTTP 404", substring = true)
    }
}
