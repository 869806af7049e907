/*
 * Two UI flows for student accounts on MainActivity against the stub server. In the first, a
 * malformed phone number is refused and a new student then registers. In the second, a signed-in
 * student logs out and logs back in, either after a wrong password or after resetting the password
 * with an SMS code.
 */
package com.quadenix.teacher

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.quadenix.teacher.ui.studentMembershipDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentRegisterTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun studentRegistersWithStudentNumberAndLandsInTheStudentWorkspace() {
        rule.tap("学生端登录")
        rule.tap("学生注册")
        rule.fill("手机号", "1390000")
        rule.tap("获取验证码")
        rule.waitForText("请输入正确的手机号。")
        // The refused number sends no SMS; the outbox is read under the server's lock, as
        // StubServerRule.smsCode does.
        assertTrue(synchronized(server.server) { server.server.smsOutbox.isEmpty() })

        rule.fill("学号", "S2002")
        rule.fill("姓名", "周同学")
        rule.fill("手机号", "13900003333")
        rule.fill("密码", "Study123A")
        rule.enterSmsCode(server, "13900003333")
        rule.tap("注册")
        rule.waitForText("AI 点评")
        val state = rule.viewModel.state
        assertEquals("S2002", state.studentLookupId)
        // A new student starts with the trial membership that studentMembershipDetail describes.
        assertTrue(studentMembershipDetail(state.studentMembership).startsWith("剩余 10 点 · 试用期至 "))
    }
}

@RunWith(RobolectricTestRunner::class)
class StudentLoginTest {
    /**
     * Starts signed in as the registered student S1001, whose password is server.password.
     */
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "student")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun loggedOutStudentLogsInWithStudentNumberAfterAWrongPassword() {
        rule.tap("进入学生端")
        // Logs out through LogoutHandler on the UI thread, after entering the student workspace.
        rule.runOnUiThread { LogoutHandler(rule.viewModel).invoke() }
        rule.waitForText("学生登录")
        rule.fill("手机号或学号", "S1001")
        rule.fill("密码", "Wrong1234A")
        rule.tap("登录")
        rule.waitForText("学号/手机号或密码不正确。")
        rule.fill("密码", server.password)
        rule.tap("登录")
        rule.waitForText("AI 点评")
    }

    @Test
    fun studentResetsAForgottenPassword() {
        rule.runOnUiThread { rule.viewModel.logout() }
        rule.tap("忘记密码")
        rule.fill("手机号", "13900002222")
        rule.enterSmsCode(server, "13900002222")
        rule.fill("新密码", "Fresh123B")
        rule.tap("重置密码")
        rule.waitForText("密码已重置，请用新密码登录。")

        rule.fill("手机号或学号", "13900002222")
        rule.fill("密码", server.password)
        rule.tap("登录")
        // The old password is refused once the reset has gone through.
        rule.waitForText("学号/手机号或密码不正确。")
        rule.fill("密码", "Fresh123B")
        rule.tap("登录")
        rule.waitForText("AI 点评")
    }
}
