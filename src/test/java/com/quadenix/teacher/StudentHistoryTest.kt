package com.quadenix.teacher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudentHistoryTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "student")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount(text, substring) > 0 }

    @Test
    fun classworkIsEmptyThenSelfPracticeListsTheReviewedAttemptAndItsDetail() {
        server.server.reviewPollsToFinish = 0
        rule.onNodeWithText("学生端").performClick()
        rule.onNodeWithText("进入学生端").performClick()
        waitForText("S1001 还没有作文记录。")

        rule.onNodeWithText("AI 点评").performClick()
        waitForText("My Weekend")
        rule.onAllNodesWithText("我要训练")[1].performScrollTo().performClick()
        rule.onNodeWithText("相册选择").performScrollTo().performClick()
        rule.waitForIdle()
        val file = File(rule.activity.cacheDir, "weekend.jpg").apply { writeBytes(ByteArray(2000) { 3 }) }
        val shadow = shadowOf(rule.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.onNodeWithText("提交批改").performScrollTo().performClick()
        waitForText("自练批改已完成", substring = true)

        // Growth links to the self-practice history.
        rule.onNodeWithText("成长").performClick()
        rule.onNodeWithText("查看自练记录").performScrollTo().performClick()
        // The list keeps the last tab's scroll position: back to the top.
        rule.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(0)
        waitForText("已加载 1 条英语自练记录。")
        rule.onNodeWithText("My Weekend").performClick()
        waitForText("自练详情")
        waitForText("《My Weekend》 · 已完成 · 1 张图片")
        waitForText("导出 PDF")

        rule.onNodeWithText("班级作业").performClick()
        waitForText("S1001 还没有作文记录。")
    }
}
