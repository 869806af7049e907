/*
 * Tests the student's practice flows in Robolectric against a stub server, with helpers that
 * answer the gallery, permission and camera requests the app starts. Covered flows include prompt
 * choice, photo submission, background grading polls, learning-point charges, the Practice tab's
 * subjects and feedback, and refusals. Server-side lists and accounts are read under
 * `synchronized(server.server)`, because the stub server handles requests off the test thread.
 * `StudentPracticeRulesTest` calls the view model directly to check the prompt cache's age rule,
 * point costs and which attempt statuses count as finished.
 */
package com.quadenix.teacher

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import java.io.File
import java.time.Duration
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.PracticePromptListResponse
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.TeacherSubject
import com.quadenix.teacher.ui.learningPointCostForSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudentPracticeTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "student")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Scrolls first because the target may be outside the visible part of the lazy screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Several prompts can show a "我要训练" button; index 0 is the first listed prompt.
     */
    private fun trainFirstPrompt() = rule.onAllNodesWithText("我要训练")[0].performScrollTo().performClick()

    private fun imageUri(name: String, size: Int): Uri {
        // The bytes vary by position, so the file is not a single repeated value. Its length sets
        // the upload size.
        val file = File(rule.activity.cacheDir, name).apply { writeBytes(ByteArray(size) { (it % 251).toByte() }) }
        return Uri.fromFile(file)
    }

    /** Answers the next picker the app started with these images. */
    private fun pickFromGallery(vararg uris: Uri) {
        // Idles first so that the click's launch has reached the shadow activity before the next
        // started activity is taken.
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        val started = shadow.nextStartedActivityForResult
        val data = Intent().setData(uris.first())
        // A single pick is returned only in `data`. With more URIs, `clipData` also holds all of
        // them, first URI first. For example, page-1 and page-2 give data = page-1 and a clip of
        // [page-1, page-2].
        if (uris.size > 1) data.clipData = android.content.ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
        rule.waitForIdle()
    }

    /** Grants the camera (through the permission request if it is started) and writes the photo the camera was asked for. */
    private fun takePhoto(size: Int) {
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        var started = shadow.nextStartedActivityForResult
        // If the app asked for permissions first, that request is answered as granted (0 is
        // `PERMISSION_GRANTED`). The capture intent is then the next started activity.
        if (started.intent.action == ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS) {
            shadow.receiveResult(
                started.intent, Activity.RESULT_OK,
                Intent().putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, arrayOf(Manifest.permission.CAMERA))
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, intArrayOf(0)),
            )
            rule.waitForIdle()
            started = shadow.nextStartedActivityForResult
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo is written into `cacheDir/captures` under the output URI's last path segment
        // before the result is sent. This assumes the app's output URI points at that folder.
        File(File(rule.activity.cacheDir, "captures"), output.lastPathSegment!!).writeBytes(ByteArray(size) { 7 })
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent())
        rule.waitForIdle()
    }

    /** Lets the background poll's delays run until the text shows. */
    private fun pollUntil(text: String) = rule.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        rule.onAllNodesWithTextCount(text, substring = true) > 0
    }

    /** On the AI review tab: the first prompt, one gallery photo, submitted. */
    private fun submitOnePhotoForTheFirstPrompt() {
        rule.enterStudentTab("AI 点评")
        rule.waitForText("My Weekend")
        trainFirstPrompt()
        click("相册选择")
        pickFromGallery(imageUri("essay.jpg", 1000))
        click("提交批改")
    }

    /**
     * Reads the signed-in account's points from the server's own records, not from the app's
     * state.
     */
    private fun points(): Int = synchronized(server.server) {
        server.server.accounts.first { it.account.id == server.account.id }.account.membership!!.learningPoints
    }

    @Test
    fun practiceSubjectPromptsPhotosNoteSubmitGradingAndTaskFeedback() {
        // Two polls are needed before grading finishes, so the submitted state shows before the
        // completed one.
        server.server.reviewPollsToFinish = 2
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val before = points()
        rule.enterStudentTab("随堂练笔")
        // Switches the practice subject to Chinese, which the rules test prices at 2 points.
        click("语文")
        rule.onNodeWithText("AI 点评").performClick()
        rule.waitForText("那一刻，我长大了")
        click("说明文")
        // The "说明文" filter removes the earlier narrative prompt from the list.
        assertEquals(0, rule.onAllNodesWithTextCount("那一刻，我长大了"))
        click("我要训练")
        rule.waitForText("当前题目：我的书架")

        click("拍照上传")
        takePhoto(900)
        rule.waitForText("已选 1 张", substring = true)
        // "替换" replaces the camera photo, so afterwards only the two gallery pages are selected.
        click("替换")
        pickFromGallery(imageUri("page-1.jpg", 1500), imageUri("page-2.jpg", 2500))
        rule.waitForText("已选 2 张：page-1.jpg、page-2.jpg")
        rule.onNodeWithText("备注（可选）").performScrollTo().performTextInput("请看结构")
        click("提交批改")
        rule.waitForText("已提交后台自练批改", substring = true)
        // The Chinese submission is charged on the server as soon as it is accepted, 2 points,
        // before grading finishes.
        assertEquals(before - 2, points())

        pollUntil("自练批改已完成")
        rule.onNodeWithText("点评结果").performScrollTo().assertIsDisplayed()
        rule.waitForText("总分：", substring = true)
        val attempt = synchronized(server.server) { server.server.practiceAttempts.single() }
        assertEquals("completed", attempt.status)
        // The stored attempt names the prompt chosen after the filter.
        assertEquals("zh-junior-2", attempt.promptId)

        // The Practice tab: the graded attempt, a practice subject, the answer and task feedback.
        rule.onNodeWithText("随堂练笔").performClick()
        rule.waitForText("最近自练：我的书架 · 已完成", substring = true)
        rule.onNodeWithText("主题").performTextInput("说明顺序")
        click("保存主题")
        rule.waitForText("当前主题：说明顺序")
        rule.onNodeWithText("写下这次练笔").performScrollTo().performTextInput("我的书架".repeat(30))
        click("提交练笔")
        // A written answer with the saved subject is judged, and the server records one feedback
        // event.
        rule.waitForText("练笔评价：达标")
        val feedback = synchronized(server.server) { server.server.feedbackEvents.single() }
        // The subject saved on the Practice tab travels with the feedback as its only practice
        // focus.
        assertEquals(listOf("说明顺序"), feedback.practiceFocuses)
    }

    @Test
    fun attemptStillGradingWhenTheAppIsClosedStaysGrading() {
        // With 1000 polls needed, the attempt stays in grading for the whole test.
        server.server.reviewPollsToFinish = 1000
        submitOnePhotoForTheFirstPrompt()
        rule.waitForText("已提交后台自练批改", substring = true)
        // Leaving the app ends the poll; the attempt the server accepted is kept as grading.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        // Runs the pending delays after the activity is gone. Any poll step still scheduled would
        // execute now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // A fresh store reads what was persisted, so this is the attempt list that a later start
        // would restore.
        val stored = LocalAuthStore(androidx.test.core.app.ApplicationProvider.getApplicationContext()).restorePracticeAttempts()
        assertEquals(listOf("grading"), stored.map { it.status })
    }

    @Test
    fun practiceSubjectEditingAndImageViewer() {
        rule.enterStudentTab("随堂练笔")
        rule.onNodeWithText("主题").performTextInput("细节描写")
        click("保存主题")
        rule.onNodeWithText("主题").performTextInput("开头")
        // Cancel drops the typed subject, so "开头" never appears.
        click("取消")
        assertEquals(0, rule.onAllNodesWithTextCount("开头"))
        rule.onNodeWithText("主题").performTextInput("环境描写")
        click("保存主题")
        rule.waitForText("当前主题：环境描写")
        rule.onNodeWithContentDescription("删除主题 环境描写").performScrollTo().performClick()
        // Deleting the newer subject makes the earlier saved one current again.
        rule.waitForText("当前主题：细节描写")

        click("相册选择")
        pickFromGallery(imageUri("draft.jpg", 300))
        click("查看图片")
        rule.waitForText("练笔图片（1 张）")
        rule.onNodeWithText("关闭").performClick()
        // Closing the viewer is checked by waiting for its title to disappear.
        rule.waitUntil(5_000) { rule.onAllNodesWithTextCount("练笔图片（1 张）") == 0 }
        rule.onNodeWithText("提交练笔").performScrollTo()
        rule.onNodeWithContentDescription("移除图片").performClick()
        rule.waitForText("当前没有待批改图片。")
    }

    @Test
    fun aiReviewWithCustomPromptFromTextGeneratedThenReviewedAndRefresh() {
        server.server.reviewPollsToFinish = 0
        rule.enterStudentTab("AI 点评")
        rule.waitForText("A Letter to My Pen Friend")
        click("手动输入")
        // The first line is the title and the second the requirement, entered as one text for
        // recognition.
        rule.onNodeWithText("题目文字").performScrollTo().performTextInput("My Summer Holiday\nWrite about your summer holiday in 80 words.")
        click("识别题目")
        rule.waitForText("已识别题目《", substring = true)
        click("使用此题")
        rule.waitForText("当前题目：", substring = true)
        click("相册选择")
        pickFromGallery(imageUri("essay.jpg", 4000))
        click("提交批改")
        rule.waitForText("自练批改已完成", substring = true)
        rule.onNodeWithText("点评结果").performScrollTo().assertIsDisplayed()
        val attempt = synchronized(server.server) { server.server.practiceAttempts.single() }
        // A recognised prompt is stored under a fixed custom id rather than a prompt id from the
        // list.
        assertEquals("custom-practice-prompt", attempt.promptId)
        assertTrue(attempt.response!!.assignmentContext!!.normalizedTitle.isNotBlank())

        // Back on the tab the fresh cache serves; the refresh goes to the server.
        rule.onNodeWithText("随堂练笔").performClick()
        rule.onNodeWithText("AI 点评").performClick()
        // Returning to the tab loads the two English prompts from the cache. "刷新题库" then fetches
        // them from the server.
        rule.waitForText("已载入英语练习题 2 道（本地缓存）。")
        click("刷新题库")
        rule.waitForText("已加载英语练习题 2 道。")
    }

    @Test
    fun reviewRefusedByTheServerWithNoLearningPointsLeft() {
        synchronized(server.server) {
            val stored = server.server.accounts.first { it.account.id == server.account.id }
            // Zeroes the points only in the server's record, so the refusal must come from the
            // server's answer.
            stored.account = stored.account.copy(membership = stored.account.membership!!.copy(learningPoints = 0))
        }
        submitOnePhotoForTheFirstPrompt()
        // An English review costs 1 point, so the server's refusal quotes a need of 1 against 0
        // left.
        rule.waitForText("学习点不足：本次需要 1 点，剩余 0 点。", substring = true)
        assertTrue(synchronized(server.server) { server.server.practiceAttempts.isEmpty() })
    }

    @Test
    fun submitWithoutPromptOrPhotosIsRefused() {
        rule.enterStudentTab("AI 点评")
        rule.waitForText("My Weekend")
        click("提交批改")
        // Without a prompt, the app names the missing prompt first. Once a prompt is chosen, it
        // asks for a photo. Neither case reaches the server.
        rule.waitForText("先在 AI批改 选择题目或识别题目，再上传作文图片。")
        trainFirstPrompt()
        click("提交批改")
        rule.waitForText("请先上传至少一张作文图片。")
        assertTrue(synchronized(server.server) { server.server.practiceAttempts.isEmpty() })
    }
}

@RunWith(RobolectricTestRunner::class)
class StudentPracticeRulesTest {
    /**
     * The server rule is built with its defaults here.
     */
    @get:Rule val server = StubServerRule()

    private val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
    private val store = LocalAuthStore(context)

    /**
     * Loading from the server finishes off the main thread. The loop keeps draining the main
     * looper, with real sleeps, until the loading flag clears or 10 seconds pass.
     */
    private fun settle(viewModel: MainViewModel) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (viewModel.state.isLoadingPracticePrompts && System.currentTimeMillis() < deadline)
    }

    @Test
    fun promptsComeFromTheCacheWhileYoungerThanHalfAnHourThenFromTheServer() {
        val cached = PracticePromptListResponse(items = listOf(PracticePrompt(id = "cached-1", title = "缓存题")), total = 1)
        store.savePracticePromptCache("english:junior", cached)
        val viewModel = MainViewModel(EssayApiRepository(), store)
        // A fresh cache entry is applied without any wait, so the state is checked straight away.
        viewModel.refreshPracticePrompts(forceRefresh = false)
        assertEquals(listOf("cached-1"), viewModel.state.practicePrompts.map { it.id })

        // 31 minutes old: stale, so the server's prompts replace it.
        val prefs = context.getSharedPreferences("essay_review_auth", android.content.Context.MODE_PRIVATE)
        val old = System.currentTimeMillis() - 31 * 60_000L
        // Rewrites every `cachedAtMillis` in the stored JSON to 31 minutes ago. That is past the
        // half-hour limit, so the next refresh must ignore the cache.
        val aged = prefs.getString("local_auth_state", "")!!.replace(Regex("\"cachedAtMillis\":\\d+"), "\"cachedAtMillis\":$old")
        prefs.edit().putString("local_auth_state", aged).commit()
        viewModel.refreshPracticePrompts(forceRefresh = false)
        settle(viewModel)
        // The server's two junior English prompts replace the single cached one.
        assertEquals(listOf("en-junior-1", "en-junior-2"), viewModel.state.practicePrompts.map { it.id })
    }

    @Test
    fun pointCostAndBackgroundGradingStates() {
        // Chinese costs 2 learning points and English 1, matching the charges seen in the UI
        // tests.
        assertEquals(2, learningPointCostForSubject(TeacherSubject.Chinese))
        assertEquals(1, learningPointCostForSubject(TeacherSubject.English))
        val viewModel = MainViewModel(EssayApiRepository(), store)
        val attempt = LocalPracticeAttempt(id = "a", studentId = "S1001", subject = "english", promptTitle = "t", createdAt = "2026-01-01")
        // Capitalised "Queued" is also treated as still in progress, like the other three
        // statuses.
        listOf("submitted", "grading", "Queued", "running").forEach { assertFalse(it, viewModel.isTerminalPracticeAttempt(attempt.copy(status = it))) }
        // "generated" and "failed" end polling just as "completed" does.
        listOf("completed", "generated", "failed").forEach { assertTrue(it, viewModel.isTerminalPracticeAttempt(attempt.copy(status = it))) }
    }
}
