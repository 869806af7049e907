/*
 * Robolectric start-up tests of MainActivity against a stub server. With nobody signed in, the
 * landing shows the server's name, its model and both login pages. A restored teacher or student
 * session offers to enter its own workspace. With the server down, the offline status and the
 * connection error show.
 */
package com.quadenix.teacher

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Order 0 makes the stub server the outer rule, so it is up before the activity rule launches
     * and the app's first request finds it.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun landingShowsTheServersRuntimeAndTheLoginPage() {
        // The wait lets the app's first server reply arrive before the landing text is checked.
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("文鉴替身 API") > 0 }
        rule.onNodeWithText("模型：stub-reviewer-1").assertIsDisplayed()
        rule.onNodeWithText("老师端登录").assertIsDisplayed()
        rule.onNodeWithText("学生端登录").assertIsDisplayed()
        // No session was restored here, so no button for entering the teacher workspace is shown.
        assertEquals(0, rule.onAllNodesWithTextCount("进入老师端"))
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartTeacherSessionTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "teacher")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun restoredTeacherSessionEntersTheTeacherWorkspace() {
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("文鉴替身 API") > 0 }
        rule.onNodeWithText("进入老师端").performClick()
        rule.onNodeWithText("班级管理").assertIsDisplayed()
        rule.onNodeWithText("个人中心").assertIsDisplayed()
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartStudentSessionTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "student")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun restoredStudentSessionEntersTheStudentWorkspace() {
        rule.onNodeWithText("进入学生端").performClick()
        rule.onNodeWithText("AI 点评").assertIsDisplayed()
        rule.onNodeWithText("我的作文").assertIsDisplayed()
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartOfflineTest {
    @get:Rule(order = 0) val server = StubServerRule(running = false)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun landingShowsTheOfflineStatusWhenTheServerIsDown() {
        // This timeout is longer than in the other cases, leaving room for the connection attempt
        // to fail.
        rule.waitUntil(15_000) { rule.onAllNodesWithTextCount("服务离线") > 0 }
        rule.onNodeWithText("模型：未连接").assertIsDisplayed()
        rule.onNodeWithText("无法连接服务器，请检查网络后重试。").assertIsDisplayed()
    }
}
