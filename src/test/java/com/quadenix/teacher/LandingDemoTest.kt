/*
 * Walks a visitor through the landing demo on MainActivity against the stub server. Starting an
 * analysis without a sample is refused, and a chosen sample produces a report. The unlock button
 * then leads to the student login form, and it still does so after the teacher login segment has
 * been opened.
 */
package com.quadenix.teacher

import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.quadenix.teacher.ui.AuthMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LandingDemoTest {
    @get:Rule(order = 0) val server = StubServerRule()
    /**
     * Order 0 lets the server rule set the API base and clear the stored preferences before order
     * 1 launches the activity.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun visitorAnalysesASampleEssayAndUnlockLeadsToTheStudentLogin() {
        rule.tap("免登录体验")
        rule.tap("开始分析")
        // Starting the analysis before a sample is chosen shows this message.
        rule.waitForText("请先选择一张示例作文图片或拍照。")

        rule.tap("议论文")
        rule.tap("示例作文 1")
        rule.tap("开始分析")
        rule.waitForText("体验分析完成。")
        rule.waitForText("体验用户的《议论文》共 1 页", substring = true)
        rule.waitForText("立意与内容")

        rule.tap("解锁完整报告与导出")
        rule.waitForText("登录或注册学生账号后，可在会员中心选择套餐，解锁完整报告和导出。")
        // The unlock switches the student form to login mode rather than registration.
        assertEquals(AuthMode.Login, rule.viewModel.state.studentAuthMode)
        rule.waitForText("学生登录")

        // "去登录" moves the focus to the login phone field of the form shown.
        rule.tap("去登录")
        rule.onNode(hasSetTextAction() and hasText("手机号或学号")).assertIsFocused()

        // The student channel and the unlock button show the student form after the teacher segment too.
        rule.tap("老师端登录")
        rule.waitForText("学生专属通道")
        rule.tap("学生专属通道")
        rule.waitForText("学生登录")
        rule.tap("老师端登录")
        rule.waitForText("学生专属通道")
        rule.tap("解锁完整报告与导出")
        rule.waitForText("学生登录")
    }
}
