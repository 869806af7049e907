/*
 * Tests the student's settings screens in Robolectric against a stub server. Each test checks that
 * a change reaches the server's records and survives a restart. `restarted()` stands for the next
 * app start by building a new view model over the same stored state. Server records are read under
 * `synchronized(server.server)`, because the stub handles requests on other threads. The server
 * rule is ordered before the compose rule so the app starts with the student signed in.
 */
package com.quadenix.teacher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.FontSizePreference
import com.quadenix.teacher.ui.LayoutDensityPreference
import com.quadenix.teacher.ui.SchoolStage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudentSettingsTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "student")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Settings are reached from the Growth tab through the "设置" icon.
     */
    private fun openSettings() {
        rule.enterStudentTab("成长")
        rule.onNodeWithContentDescription("设置").performClick()
    }

    /** A new view model over the same store: what the app restores on its next start. */
    private fun restarted(): MainViewModel =
        MainViewModel.factory(LocalAuthStore(ApplicationProvider.getApplicationContext())).create(MainViewModel::class.java)

    /**
     * Looks up the signed-in student's record on the stub server by account id.
     */
    private fun serverAccount() = synchronized(server.server) { server.server.accounts.first { it.account.id == server.account.id } }

    @Test
    fun nicknameIsSavedOnTheServerAndKeptAfterRestart() {
        openSettings()
        rule.onNodeWithText("昵称").performClick()
        // Matches the editable field that still shows the current nickname, then replaces the
        // whole text.
        rule.onNode(hasSetTextAction() and hasText("李同学")).performTextReplacement("小李")
        rule.onNodeWithText("保存").performClick()
        rule.waitForText("昵称已保存。")
        assertEquals("小李", serverAccount().account.name)
        // The new nickname is read back from stored state, not only from the running screen.
        assertEquals("小李", restarted().state.studentLoginName)
    }

    @Test
    fun phoneChangeNeedsTheCurrentPassword() {
        openSettings()
        rule.onNodeWithText("更换绑定手机").performClick()
        rule.onNode(hasSetTextAction() and hasText("新手机号")).performTextReplacement("13900003333")
        rule.onNode(hasSetTextAction() and hasText("当前密码")).performTextReplacement("WrongPass1")
        rule.onNodeWithText("确认更换").performClick()
        rule.waitForText("当前密码不正确。")
        // A wrong current password leaves the phone on the server unchanged.
        assertEquals("13900002222", serverAccount().account.phone)

        rule.onNodeWithText("更换绑定手机").performClick()
        rule.onNode(hasSetTextAction() and hasText("新手机号")).performTextReplacement("13900003333")
        // The second attempt uses the password the server rule registered, so the change goes
        // through.
        rule.onNode(hasSetTextAction() and hasText("当前密码")).performTextReplacement(server.password)
        rule.onNodeWithText("确认更换").performClick()
        rule.waitForText("绑定手机已更换。")
        assertEquals("13900003333", serverAccount().account.phone)
        assertEquals("13900003333", restarted().state.studentLoginPhone)
    }

    @Test
    fun avatarFromTheGalleryIsCopiedAndKeptAfterRestart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Writes a real 4×4 PNG, so the picked file can be read as an image.
        val picked = File(context.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        rule.enterStudentTab("成长")
        rule.onNodeWithContentDescription("更换头像").performClick()
        val shadow = shadowOf(rule.activity)
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Each check builds a new view model and waits until stored state holds an avatar URI.
        rule.waitUntil(10_000) { restarted().state.studentAvatarUri.isNotBlank() }
        val saved = File(Uri.parse(restarted().state.studentAvatarUri).path!!)
        // The stored avatar is a copy under `filesDir`, not the picked cache file.
        assertTrue(saved.exists() && saved.startsWith(context.filesDir))
        // Uses the unmerged-tree count at the end of the file to find the avatar by its content
        // description.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescriptionCount("头像") > 0 }
    }

    @Test
    fun gradeSetsTheStageOnTheServerAndIsKeptAfterRestart() {
        openSettings()
        rule.onNodeWithText("年级").performClick()
        rule.onNodeWithText("高二").performScrollTo().performClick()
        rule.waitForText("年级已设为高二。")
        // The stage on the server is polled because it can update after the message shows.
        rule.waitUntil(10_000) { serverAccount().account.schoolStage == "senior" }
        val state = restarted().state
        assertEquals("高二", state.gradeLevel)
        assertEquals(SchoolStage.Senior, state.schoolStage)

        // Signing in again keeps the grade that only this device holds.
        rule.tap("退出登录")
        rule.fill("手机号或学号", "S1001")
        rule.fill("密码", server.password)
        rule.tap("登录")
        rule.waitForText("AI 点评")
        // After signing out and back in with the student code and password, the grade from this
        // device is still set.
        assertEquals("高二", rule.viewModel.state.gradeLevel)
    }

    @Test
    fun layoutAndFontAreKeptAfterRestart() {
        openSettings()
        rule.onNodeWithText("布局和字体").performClick()
        // The sliders are set through `SetProgress` with each preference's `scale` value.
        rule.onNodeWithContentDescription("字体大小").performSemanticsAction(SemanticsActions.SetProgress) { it(FontSizePreference.ExtraLarge.scale) }
        rule.onNodeWithContentDescription("布局密度").performSemanticsAction(SemanticsActions.SetProgress) { it(LayoutDensityPreference.Compact.scale) }
        rule.onNodeWithText("保存").performClick()
        rule.waitForText("字体特大 · 布局紧凑")
        val state = restarted().state
        assertEquals(FontSizePreference.ExtraLarge, state.fontSizePreference)
        assertEquals(LayoutDensityPreference.Compact, state.layoutDensityPreference)
    }

    @Test
    fun redeemCodeIsRefusedWithTheServersMessage() {
        openSettings()
        rule.onNode(hasSetTextAction() and hasText("升级码")).performTextReplacement("VIP-2024")
        rule.onNodeWithText("兑换").performClick()
        rule.waitForText("兑换码无效或已被使用。")
        // After the refusal, the membership summary from the server rule's account is still shown.
        assertTrue(rule.onAllNodesWithTextCount(studentMembershipText()) > 0)
    }

    @Test
    fun orderPaidThroughAlipayStaysUnpaidUntilTheServerHasBeenPaid() {
        openSettings()
        rule.onNodeWithText("购买会员").performScrollTo().performClick()
        rule.waitForText("月度会员 · 推荐")
        rule.onNodeWithText("月度会员 · 推荐").performScrollTo().performClick()
        rule.onNodeWithText("支付宝支付").performScrollTo().performClick()
        // The stand-in answers unpaid; the sync that follows reports the order still waiting.
        rule.waitUntil(10_000) { rule.viewModel.state.let { it.pendingAlipayLaunch == null && it.currentPaymentOrder != null && !it.isSyncingPaymentOrder } }
        rule.waitForText("订单等待支付确认。")
        val order = synchronized(server.server) { server.server.orders.single() }
        assertEquals("created", order.status)
        assertEquals("member-30", order.productId)

        // Marks the order paid directly on the server. The app finds out only through "刷新订单".
        synchronized(server.server) { server.server.orders[0] = order.copy(status = "paid") }
        rule.onNodeWithText("刷新订单").performScrollTo().performClick()
        // The awaited text is the one `paymentOrderMessage` gives for "fulfilled", not for "paid".
        rule.waitForText("支付成功，会员权益已发放。")
        // After the refresh, stored state holds 70 points for the membership.
        assertEquals(70, restarted().state.studentMembership?.learningPoints)
        rule.onAllNodesWithText("剩余 70 点")[0].assertExists()
    }

    @Test
    fun passwordChangedBySmsWorksAfterLoggingOut() {
        openSettings()
        rule.tap("修改密码")
        rule.fill("当前密码", server.password)
        rule.fill("新密码", "NewPassw0rd")
        // Fills the SMS code for the account's phone through the shared helper.
        rule.enterSmsCode(server, "13900002222")
        rule.tap("确认修改")
        rule.waitForText("密码已修改。")
        // Back returns to the settings list, which holds the sign-out entry.
        Espresso.pressBack()
        rule.tap("退出登录")
        rule.waitForText("学生登录")
        rule.fill("手机号或学号", "S1001")
        rule.fill("密码", "NewPassw0rd")
        rule.tap("登录")
        rule.waitForText("AI 点评")
    }

    @Test
    fun aboutGroupOpensTheHelpCentreAndTheUpdateCheck() {
        openSettings()
        rule.tap("帮助中心")
        rule.waitForText("AI 点评和随堂练笔")
        Espresso.pressBack()
        rule.tap("软件更新")
        rule.tap("检查更新")
        // The expected version comes from `BuildConfig`, so the text follows the built app.
        rule.waitForText("当前已是最新版本 v${BuildConfig.VERSION_NAME}。")
    }

    private fun studentMembershipText() = com.quadenix.teacher.ui.studentMembershipSummary(server.account.membership)
}

/**
 * Searches the unmerged tree, so content descriptions on child nodes count even when a parent
 * merges them.
 */
fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithContentDescriptionCount(text: String): Int =
    onAllNodes(androidx.compose.ui.test.hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes().size
