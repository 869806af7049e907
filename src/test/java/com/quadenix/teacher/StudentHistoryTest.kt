/*
 * Runs the student's history screens in Robolectric against a stub server and checks that each
 * screen exports files. `reviewClasswork` uses the repository to act as the teacher: it creates a
 * class, posts one image review per title and publishes only some of the batches. The tests then
 * enter the student side, open classwork or self-practice records, and call `export`. `export`
 * finds the new file by comparing the cache `exports` folder before and after the click, then
 * inspects the next started intent. The server rule is ordered before the compose rule, so the
 * activity starts against a server that already exists.
 */
package com.quadenix.teacher

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quadenix.teacher.data.ClassroomStudentDraft
import com.quadenix.teacher.data.ClassroomUpsertRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.ImageReviewRequest
import com.quadenix.teacher.data.ImageUploadPayload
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
import org.robolectric.annotation.Config

/**
 * The teacher side through the API: a teacher whose class lists the signed-in student (S1001)
 * reviews one English essay of that student per title (page bytes [sizes]) and publishes the
 * batches named in [published].
 */
internal fun StubServerRule.reviewClasswork(titles: List<String>, sizes: List<Int>, published: Set<String> = titles.toSet()) = runBlocking {
    // Set on the stub server before any review is posted, so every `postImageReview` below runs
    // with a poll count of zero.
    server.reviewPollsToFinish = 0
    val repository = EssayApiRepository()
    val teacher = register("teacher")
    // The class is saved with exactly one student draft, and `single()` fails the helper if the
    // server returns any other number of students. The reviews use the id, name and code from this
    // response rather than the draft.
    val student = repository.saveClassroom(
        server.baseUrl, "class-7-1", ClassroomUpsertRequest(teacher.id, "初一1班", listOf(ClassroomStudentDraft(name = "李同学", studentCode = "S1001"))),
    ).students.single()
    // Titles and sizes are paired by index, so `sizes` must be at least as long as `titles`. For
    // example, ("My School Life", "A Rainy Day") with (600, 900) gives `batch-0` with 600 zero
    // bytes and `batch-1` with 900.
    titles.forEachIndexed { index, title ->
        val request = ImageReviewRequest(
            batchId = "batch-$index", teacherId = teacher.id, classId = "class-7-1", language = "english", assignmentTitle = title,
            notes = "", studentId = student.id, studentName = student.name, studentCode = student.studentCode,
            images = listOf(ImageUploadPayload("page.jpg", "image/jpeg", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(ByteArray(sizes[index])))),
        )
        repository.postImageReview(server.baseUrl, request)
        // Only titles in `published` get their batch published. The rest stay posted but should
        // not reach the student's classwork list.
        if (title in published) repository.publishBatch(server.baseUrl, "batch-$index", teacher.id)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class StudentHistoryTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so the server and the signed-in student exist
     * before `MainActivity` starts.
     */
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "student")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Goes from the role choice into the student side. This relies on the student session that the
     * server rule signs in.
     */
    private fun enterStudent() {
        rule.onNodeWithText("学生端").performClick()
        rule.onNodeWithText("进入学生端").performClick()
    }

    /** A PDF viewer and a DOCX share target on the device, so DOCX goes through the share chooser. */
    private fun registerApps() {
        // Both components are fake and are registered only in Robolectric's package manager. Their
        // filters let the PDF `ACTION_VIEW` and the DOCX `ACTION_SEND` resolve.
        val viewer = ComponentName("com.example.viewer", "com.example.viewer.ViewActivity")
        val share = ComponentName("com.example.share", "com.example.share.ShareActivity")
        shadowOf(rule.activity.packageManager).run {
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
            addActivityIfNotPresent(share)
            addIntentFilterForActivity(share, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(DocxMime) })
        }
    }

    /** Clicks an export and checks the new file in the cache and the started intent (after the chooser, if any). */
    private fun export(button: String, extension: String, action: String) {
        // `list()` returns null while the folder does not exist yet, so `orEmpty` treats a first
        // export as starting from an empty set.
        val before = File(rule.activity.cacheDir, "exports").list().orEmpty().toSet()
        rule.onNodeWithText(button).performScrollTo().performClick()
        rule.waitForText("已下载到", substring = true)
        // `single` fails unless the click added exactly one new file to `exports`.
        val file = File(rule.activity.cacheDir, "exports").listFiles().orEmpty().single { it.name !in before }
        assertTrue(file.name.endsWith(".$extension") && file.length() > 0)
        var intent = shadowOf(rule.activity.application).nextStartedActivity
        // When the app starts a chooser, the intent to check is the one wrapped in `EXTRA_INTENT`.
        // A direct start is checked as it is.
        if (intent.action == Intent.ACTION_CHOOSER) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(action, intent.action)
        // Dismisses the download notice so that the next export can find and click its button.
        rule.onNodeWithText("知道了").performClick()
    }

    @Test
    fun classworkListsThePublishedReviewItsDetailAndExports() {
        // Only "My School Life" is published. "A Rainy Day" is posted for the same student but
        // never published.
        server.reviewClasswork(listOf("My School Life", "A Rainy Day"), listOf(600, 900), published = setOf("My School Life"))
        registerApps()
        enterStudent()
        rule.waitForText("S1001 已加载 1 篇作文记录。")
        // The unpublished review must not appear anywhere, even though the server holds it.
        assertEquals(0, rule.onAllNodesWithTextCount("A Rainy Day"))
        rule.onNodeWithText("My School Life").performClick()
        rule.waitForText("班级作业详情")
        rule.waitForText("已打开《My School Life》。")
        rule.waitForText("李同学的《My School Life》", substring = true)
        export("导出 PDF", "pdf", Intent.ACTION_VIEW)
        export("导出 DOCX", "docx", Intent.ACTION_SEND)
    }

    @Test
    fun classworkIsEmptyThenSelfPracticeListsTheReviewedAttemptItsDetailAndExport() {
        // No `reviewClasswork` call here, so the student's classwork stays empty and the poll
        // count is set directly.
        server.server.reviewPollsToFinish = 0
        registerApps()
        enterStudent()
        rule.waitForText("S1001 还没有作文记录。")

        rule.onNodeWithText("AI 点评").performClick()
        rule.waitForText("My Weekend")
        // Index 1 picks the second "我要训练" button on the list, not the first.
        rule.onAllNodesWithText("我要训练")[1].performScrollTo().performClick()
        rule.onNodeWithText("相册选择").performScrollTo().performClick()
        rule.waitForIdle()
        // The 2000-byte file is written to the cache so that the picker result below can point at
        // a real file through its file URI.
        val file = File(rule.activity.cacheDir, "weekend.jpg").apply { writeBytes(ByteArray(2000) { 3 }) }
        val shadow = shadowOf(rule.activity)
        // Answers the gallery picker that "相册选择" started, using the file as the picked image.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.onNodeWithText("提交批改").performScrollTo().performClick()
        rule.waitForText("自练批改已完成", substring = true)

        // Growth links to the self-practice history.
        rule.onNodeWithText("成长").performClick()
        rule.onNodeWithText("查看自练记录").performScrollTo().performClick()
        // The list keeps the last tab's scroll position: back to the top.
        rule.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(0)
        rule.waitForText("已加载 1 条英语自练记录。")
        rule.onNodeWithText("My Weekend").performClick()
        rule.waitForText("自练详情")
        rule.waitForText("《My Weekend》 · 已完成 · 1 张图片")
        export("导出 DOCX", "docx", Intent.ACTION_SEND)

        // The self-practice attempt does not count as classwork, so that list is still empty
        // afterwards.
        rule.onNodeWithText("班级作业").performClick()
        rule.waitForText("S1001 还没有作文记录。")
    }
}
