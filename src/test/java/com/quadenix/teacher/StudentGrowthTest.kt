/*
 * Tests the student growth tab on MainActivity with a student signed in. One test seeds two
 * teacher reviews on the server and checks the summary and score trend. It then submits a focus
 * practice whose camera photo is replaced from the gallery, and checks what the server received.
 * The other test checks the empty-history message and the load-failure message.
 */
package com.quadenix.teacher

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class StudentGrowthTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "student")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the text of the index-th node containing 专项训练： and drops that prefix, leaving the
     * focus name; a node without text makes first() throw.
     */
    private fun focusOfCard(index: Int): String =
        rule.onAllNodesWithText("专项训练：", substring = true)[index].fetchSemanticsNode().config
            .getOrElse(SemanticsProperties.Text) { emptyList() }.first().text.removePrefix("专项训练：")

    @Test
    fun memoryFromTwoPublishedReviewsThenAFocusPracticeByCameraReplacedFromTheGallery() {
        server.reviewClasswork(listOf("My School Life", "A Rainy Day"), listOf(600, 2300))
        // Reads the reviewed scores under the server's lock, to compare them with the labels the
        // trend shows.
        val scores = synchronized(server.server) { server.server.essays.values.map { it.reviewResult.overallScore!! } }
        rule.enterStudentTab("成长")
        rule.waitForText("共 2 次批改，最近《A Rainy Day》", substring = true)
        rule.waitForText("老师批改 2 · 自练 0 · 训练 0")
        rule.onNodeWithText("待改进").assertExists()
        // The score trend: one point per review, out of the English junior full score.
        scores.forEach { rule.waitForText(memoryScoreLabel(it, 15.0)) }

        val focus = focusOfCard(0)
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // This is the camera button on the first card, matching the focus read from card 0.
        rule.onAllNodesWithText("拍照")[0].performScrollTo().performClick()
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        val camera = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // Writes 800 bytes into cacheDir/captures under the name taken from the output Uri, so the
        // returned photo has content.
        File(File(rule.activity.cacheDir, "captures"), output.lastPathSegment!!).writeBytes(ByteArray(800) { 5 })
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        rule.waitForText(output.lastPathSegment!!)

        rule.onNodeWithText("换图").performScrollTo().performClick()
        rule.waitForIdle()
        val answer = File(rule.activity.cacheDir, "answer.jpg").apply { writeBytes(ByteArray(1200) { 6 }) }
        // The gallery result returns the file in the intent's data rather than in clipData.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(answer)))
        rule.waitForText("answer.jpg")
        // The camera photo's name is gone, so the replacement did not add a second image.
        assertEquals(0, rule.onAllNodesWithTextCount(output.lastPathSegment!!))

        rule.onAllNodesWithText("提交训练")[0].performScrollTo().performClick()
        rule.waitForText("这次练习完成得不错，「$focus」已经基本做到。")
        // One photo reached the server: the gallery one replaced the camera one.
        rule.waitForText("✓ 附上了 1 张练习照片。")
        rule.waitForText("训练 · $focus")
        rule.waitForText("练习「$focus」已达标", substring = true)
        rule.waitForText("老师批改 2 · 自练 0 · 训练 1")
        // The server received exactly one feedback event, and its practice focuses hold the one
        // trained focus.
        val sent = synchronized(server.server) { server.server.feedbackEvents.single() }
        assertEquals(listOf(focus), sent.practiceFocuses)
    }

    @Test
    fun noReviewsYetThenAFailedLoadShowTheirMessages() {
        rule.enterStudentTab("成长")
        rule.waitForText("还没有英语批改记录，完成一次批改后会生成成长档案。")
        // Stopping the server and then switching subject makes the next growth load fail.
        server.server.stop()
        rule.onNodeWithText("语文").performClick()
        rule.waitForText("成长记忆加载失败：无法连接服务器，请检查网络后重试。")
    }
}
