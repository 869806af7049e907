/*
 * Drives the app's account screens through Compose UI tests on Robolectric against the stub server
 * rule. It covers registration, password and SMS-code login, password reset and logout. The
 * AppRule extensions wrap the common gestures: fill a labelled field, scroll and tap, wait for
 * text, and read the activity's MainViewModel. In each class the server rule has order 0 and the
 * compose rule order 1, so the stub server is up before MainActivity starts. SMS codes are read
 * back from the server's outbox after waiting for the send to arrive there.
 */
package com.quadenix.teacher

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.TeacherSubject
import com.quadenix.teacher.ui.teacherMembershipDetail
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The star projection lets these helpers accept the activity-scenario rule that
 * createAndroidComposeRule returns for MainActivity.
 */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * Matches a node that is both editable and shows the label, so a plain Text with the same words
 * does not match. It scrolls first so fields below the fold are reachable, and it replaces the
 * text, so whatever the field held before is discarded.
 */
fun AppRule.fill(label: String, text: String) = onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)
fun AppRule.tap(text: String) = onNodeWithText(text).performScrollTo().performClick()
/**
 * Polls for up to 10 seconds until at least one node carries the text; with substring set, partial
 * matches count.
 */
fun AppRule.waitForText(text: String, substring: Boolean = false) = waitUntil(10_000) { onAllNodesWithTextCount(text, substring) > 0 }
/**
 * Resolves through the activity's ViewModelProvider, so it returns the same instance the screens
 * use rather than a new one.
 */
val AppRule.viewModel: MainViewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

/** From the landing into the student workspace, on the given tab. */
fun AppRule.enterStudentTab(tab: String) {
    onNodeWithText("学生端").performClick()
    onNodeWithText("进入学生端").performClick()
    onNodeWithText(tab).performClick()
}

/** Asks for an SMS code on the open page and types the code the server sent to this phone. */
fun AppRule.enterSmsCode(server: StubServerRule, phone: String) {
    tap("获取验证码")
    // The send completes asynchronously, so this waits, under the server's lock, until the outbox
    // holds a message for this phone; only then is there a code to type.
    waitUntil(10_000) { synchronized(server.server) { server.server.smsOutbox.any { it.phone == phone } } }
    fill("短信验证码", server.smsCode(phone))
}

/** Logs out as the profile's logout button does. */
fun AppRule.logOut() {
    // Runs the handler on the UI thread, as a click would, then waits for the login screen.
    runOnUiThread { LogoutHandler(viewModel).invoke() }
    waitForText("老师端登录")
}

@RunWith(RobolectricTestRunner::class)
class TeacherRegisterTest {
    /**
     * Order 0 makes this the outer rule, so the server is set up before the activity launches and
     * torn down after it.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun teacherRegistersWithAnSmsCodeAndLandsInTheWorkspaceWithTheGrantedMembership() {
        rule.tap("注册老师账号")
        rule.fill("姓名", "张老师")
        rule.fill("手机号", "13700001234")
        rule.fill("密码", "Secret12A")
        rule.enterSmsCode(server, "13700001234")
        // The button counts the server's 60-second cooldown down.
        rule.waitForText("60 秒后重发")
        // Advances Robolectric's paused main looper by one second so the countdown ticks without
        // real waiting; the next wait expects exactly one tick, from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.waitForText("59 秒后重发")
        rule.tap("注册")
        rule.waitForText("班级管理")
        val membership = rule.viewModel.state.teacherMembership
        // The new account is expected to get 300 review credits, and the detail line starts with
        // the remaining count followed by the expiry prefix.
        assertEquals(300, membership?.reviewCredits)
        assertTrue(teacherMembershipDetail(membership).startsWith("剩余 300 篇 · 教师会员有效至 "))

        // Restarting the app (a new view model on the same store) restores the account; logout clears it.
        val store = LocalAuthStore(rule.activity.applicationContext)
        // A second view model over a fresh LocalAuthStore on the same context must restore the
        // same account id and name, so the session is persisted and not only held in memory.
        val restarted = MainViewModel(EssayApiRepository(), store)
        assertEquals(rule.viewModel.state.currentAccountId, restarted.state.currentAccountId)
        assertEquals("张老师", restarted.state.teacherLoginName)
        rule.logOut()
        // After logout, a third fresh view model finds no account, so logout clears the stored
        // session as well.
        assertNull(MainViewModel(EssayApiRepository(), store).state.currentAccountId)
    }

    @Test
    fun badPhoneIsRefusedBeforeAnyCallAndARefusedInviteCodeShowsTheServersError() {
        rule.tap("注册老师账号")
        // A five-digit number is rejected before any request; the later assert checks that neither
        // tap reached the server.
        rule.fill("手机号", "12345")
        rule.tap("获取验证码")
        rule.waitForText("请输入正确的手机号。")
        rule.tap("注册")
        assertTrue(synchronized(server.server) { server.server.smsOutbox.isEmpty() && server.server.accounts.isEmpty() })

        rule.fill("姓名", "张老师")
        rule.fill("手机号", "13700001234")
        rule.fill("密码", "Secret12A")
        // Every other field is valid, so the invite code alone makes the stub refuse the
        // registration, and the shown text is the server's error.
        rule.fill("邀请码（选填）", "INVITE-1")
        rule.enterSmsCode(server, "13700001234")
        rule.tap("注册")
        rule.waitForText("邀请码无效。")
    }
}

@RunWith(RobolectricTestRunner::class)
class TeacherLoginTest {
    /**
     * signedIn is "teacher"; the tests read the seeded teacher's password from server.password,
     * and each one logs out first, through the UI or the view model.
     */
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "teacher")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun loggedOutTeacherLogsInWithPasswordAfterAWrongOne() {
        rule.tap("进入老师端")
        rule.logOut()
        rule.fill("手机号", "13800001111")
        rule.fill("密码", "Wrong1234A")
        rule.tap("登录")
        rule.waitForText("老师手机号或密码不正确。")
        rule.fill("密码", server.password)
        rule.tap("登录")
        rule.waitForText("班级管理")
        // The seeded account's subject is restored as Chinese after a password login.
        assertEquals(TeacherSubject.Chinese, rule.viewModel.state.teacherSubject)
    }

    @Test
    fun teacherLogsInWithAnSmsCodeAndTheServerRefusesBindAndOnboardingCodes() {
        rule.runOnUiThread { rule.viewModel.logout() }
        rule.fill("手机号", "13800001111")
        // One code field serves both bind and redeem; the stub refuses both, each with its own
        // message.
        rule.fill("老师码 / 开通码", "CODE-42")
        rule.tap("绑定老师码")
        rule.waitForText("绑定码无效。")
        rule.tap("兑换开通码")
        rule.waitForText("开通码无效。")

        rule.tap("验证码登录")
        rule.enterSmsCode(server, "13800001111")
        // After switching to SMS mode two nodes read 验证码登录; index 1 is taken as the submit button.
        rule.onAllNodes(hasText("验证码登录"))[1].performScrollTo().performClick()
        rule.waitForText("班级管理")
    }

    @Test
    fun forgottenPasswordIsResetWithAnSmsCode() {
        rule.runOnUiThread { rule.viewModel.logout() }
        rule.tap("忘记密码")
        rule.fill("手机号", "13800001111")
        rule.enterSmsCode(server, "13800001111")
        rule.fill("新密码", "Renewed99B")
        rule.tap("重置密码")
        rule.waitForText("密码已重置，请用新密码登录。")

        rule.fill("手机号", "13800001111")
        rule.fill("密码", server.password)
        rule.tap("登录")
        // The old password must now fail and the new one succeed, which shows the reset reached
        // the server.
        rule.waitForText("老师手机号或密码不正确。")
        rule.fill("密码", "Renewed99B")
        rule.tap("登录")
        rule.waitForText("班级管理")
    }
}
