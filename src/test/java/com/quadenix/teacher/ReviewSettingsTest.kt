/*
 * Tests the teacher's review settings screen in MainActivity with a teacher already signed in.
 * Subject, stage, grade and tone choose a default full score. Prompt images come from the picker
 * or the camera. Generating the scoring prompt follows edits to the prompt text, and saving locks
 * the settings onto a server batch. The stub server's batch and submission lists are read straight
 * from the test to check what each save sent.
 */
package com.quadenix.teacher

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.quadenix.teacher.data.ClassroomStudentDraft
import com.quadenix.teacher.data.ClassroomUpsertRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.ReviewTone
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReviewSettingsTest {
    /**
     * The rule registers the teacher with subject chinese and stage junior and stores that
     * session, so the activity starts signed in.
     */
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "teacher")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Looks the view model up through the activity's ViewModelProvider, so the test reads and
     * drives the same instance the screen uses.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]
    /**
     * The first line becomes the assignment title: the saves below report and store 我的老师.
     */
    private val promptText = "我的老师\n以“我的老师”为题写一篇记叙文，不少于600字。"

    /**
     * Given a class name, waits up to 10 s for that class to appear on the classroom tab before
     * moving to the settings tab.
     */
    private fun openSettings(className: String? = null) {
        rule.onNodeWithText("进入老师端").performClick()
        // The classroom tab loads the teacher's first class.
        if (className != null) rule.waitUntil(10_000) { rule.onAllNodesWithTextCount(className, substring = true) > 0 }
        rule.onNodeWithText("批改设置", useUnmergedTree = true).performClick()
        rule.waitForIdle()
    }

    private fun fullScoreIs(score: String) = rule.onNodeWithText("满分").assert(hasText(score))

    private fun shows(text: String, substring: Boolean = false) = assertTrue(text, rule.onAllNodesWithTextCount(text, substring) > 0)

    /**
     * Scrolls the node into view first, so options lower on the settings screen can be clicked.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The full score follows the choices: junior Chinese 50, junior English 15, senior English 25,
     * primary Chinese 30, grade two 20 and grade five 30. A typed 40 then stays, together with the
     * strict tone.
     */
    @Test
    fun subjectStageGradeAndToneSetTheDefaultFullScore() {
        openSettings()
        // The signed-in teacher teaches junior Chinese.
        fullScoreIs("50")
        rule.onNodeWithText("初中语文").performClick()
        rule.onNodeWithText("初中英语作文评改").performClick()
        fullScoreIs("15")
        click("高中")
        fullScoreIs("25")
        shows("先填写高中英语作文题目", true)

        click("小学")
        rule.onNodeWithText("小学英语").performClick()
        // Primary school offers Chinese only.
        assertEquals(0, rule.onAllNodesWithTextCount("小学英语作文评改"))
        rule.onNodeWithText("小学语文写话/习作 20/30 分制").performClick()
        fullScoreIs("30")
        click("二年级")
        fullScoreIs("20")
        click("五年级")
        fullScoreIs("30")

        click("严格口吻")
        // The score is typed after the tone change and must still be present in
        // currentTeacherPreferences.
        rule.onNodeWithText("满分").performTextReplacement("40")
        fullScoreIs("40")
        assertEquals(ReviewTone.Strict, viewModel.state.reviewTone)
        assertEquals("五年级", viewModel.currentTeacherPreferences().gradeLevel)
        assertEquals(40, viewModel.currentTeacherPreferences().fullScore)
    }

    /**
     * Adds one image from the gallery and one from the camera, then removes the first and clears
     * the rest.
     */
    @Test
    fun promptImagesComeFromTheGalleryAndTheCameraAndCanBeRemoved() {
        openSettings()
        val activity = shadowOf(rule.activity)
        val picked = File(rule.activity.cacheDir, "prompt-page.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        click("相册选题图")
        val pick = activity.nextStartedActivityForResult
        // The gallery result returns the file through clipData, as a multi-select picker does.
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, Uri.fromFile(picked)) })
        shows("prompt-page.jpg")

        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        click("拍摄题图")
        rule.waitForIdle()
        // A granted permission answers at once, so the camera starts next.
        val started = activity.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the photo into cacheDir/captures under the name taken from the output Uri, which
        // is where the test expects the camera to have saved it.
        File(File(rule.activity.cacheDir, "captures"), output.lastPathSegment!!).writeBytes(ByteArray(32))
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent())
        shows("已添加 2 张题目图片。")
        // The camera image is second in the list and gets a generated name that starts with
        // photo-.
        assertTrue(viewModel.state.promptImages[1].displayName.startsWith("photo-"))

        // The message under the image row brings the row into view.
        rule.onNodeWithText("已添加 2 张题目图片。").performScrollTo()
        // Index 0 is the gallery image, so its name disappears and one image remains.
        rule.onAllNodesWithContentDescription("移除图片")[0].performClick()
        assertEquals(0, rule.onAllNodesWithTextCount("prompt-page.jpg"))
        shows("已添加 1 张题目图片。")
        click("清空题图")
        assertEquals(0, rule.onAllNodesWithContentDescription("移除图片").fetchSemanticsNodes().size)
    }

    @Test
    fun generateShowsTheServersContextAndAnEditAfterItAsksForARefresh() {
        openSettings()
        val picked = File(rule.activity.cacheDir, "prompt-page.jpg").apply { writeBytes(ByteArray(64)) }
        // Adds the image through the view model on the UI thread, so no picker is needed.
        rule.runOnUiThread { viewModel.addPromptImages(listOf(pickedImageSelection(rule.activity, Uri.fromFile(picked)))) }
        rule.onNodeWithText("题目与写作要求", substring = true).performTextInput(promptText)
        click("生成评分提示词")
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("评分提示词已生成：我的老师") > 0 }
        shows("围绕《我的老师》写一篇记叙文，约 600 字；题目另附 1 张图片。", true)
        shows("评分提示词已生成")

        // performTextInput appends to the existing text, so the prompt gains a third line.
        rule.onNodeWithText("题目与写作要求", substring = true).performTextInput("\n要写出具体事例。")
        shows("题目已修改，需要重新生成")
        assertTrue(viewModel.state.assignmentPromptRequiresRefresh)
        click("重新生成评分提示词")
        // More than one match means the new sentence appears in both the edited field and the
        // regenerated context.
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("要写出具体事例", substring = true) > 1 }
        assertEquals(false, viewModel.state.assignmentPromptRequiresRefresh)
    }

    /**
     * A save with an empty prompt is refused. A filled save creates one batch, and unlocking and
     * saving again updates it. After the schedule is published, a further save creates a second
     * batch.
     */
    @Test
    fun emptyPromptIsRefusedAndSavingLocksUntilUnlocked() {
        runBlocking {
            // Saves a class for the signed-in teacher directly through the repository, with one
            // student and grade 八年级, so the settings screen has a class to attach the batch to.
            EssayApiRepository().saveClassroom(
                server.server.baseUrl, "class-8-1",
                ClassroomUpsertRequest(server.account.id, "初二1班", listOf(ClassroomStudentDraft(name = "张三", studentCode = "01")), "八年级"),
            )
        }
        openSettings("初二1班")
        click("保存并锁定批改设置")
        shows("先填写初中语文作文题目", true)
        // The refused save sends nothing: the server still holds no batch.
        assertEquals(0, server.server.batches.size)

        rule.onNodeWithText("题目与写作要求", substring = true).performTextInput(promptText)
        click("保存并锁定批改设置")
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("解锁修改") > 0 }
        shows("批改设置已保存并锁定：我的老师")
        val batch = server.server.batches.single()
        assertEquals("我的老师", batch.assignmentTitle)
        assertEquals(50, batch.fullScore)
        assertEquals("ready", batch.assignmentContext?.status)
        // There is one submission for the batch, matching the class's one student.
        assertEquals(1, server.server.submissions.count { it.batchId == batch.id })
        rule.onNodeWithText("题目与写作要求", substring = true).assertIsNotEnabled()

        click("解锁修改")
        rule.onNodeWithText("满分").performTextReplacement("45")
        click("保存并锁定批改设置")
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("解锁修改") > 0 }
        // The second save changes the same batch instead of adding another.
        assertEquals(45, server.server.batches.single().fullScore)

        // Once the schedule is published, the next save creates a new draft and leaves it as it was.
        rule.onNodeWithText("智能批改", useUnmergedTree = true).performClick()
        // The list refreshes when it shows; its summary lines move the button, so the click waits for the refresh.
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("打开日程") > 0 && !viewModel.state.isLoadingScheduleScoreSummary }
        click("打开日程")
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("发布给学生") > 0 && !viewModel.state.isLoadingReviewSchedule }
        click("发布给学生")
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("已发布给学生。") > 0 }
        rule.onNodeWithText("批改设置", useUnmergedTree = true).performClick()
        click("解锁修改")
        rule.onNodeWithText("题目与写作要求", substring = true).performTextReplacement("我的妈妈\n写一写你的妈妈。")
        click("保存并锁定批改设置")
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("批改设置已保存并锁定：我的妈妈") > 0 }
        assertEquals(2, server.server.batches.size)
        val published = server.server.batches.first { it.id == batch.id }
        assertEquals("我的老师" to "published", published.assignmentTitle to published.publishStatus)
        assertEquals("我的妈妈", server.server.batches.first { it.id != batch.id }.assignmentTitle)
    }
}
