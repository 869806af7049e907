/*
 * Exercises the teacher profile and its settings screens on a tall Robolectric display, against
 * the stub server with a signed-in seeded teacher. The tests cover the account summary, the
 * SMS-guarded password change, and font and density settings kept across a recreated activity.
 * They also cover the class switcher and rename, the help centre and logout, the update check
 * through the system download manager, and the admin centre's API entries and bindings. Results
 * are checked on screen and in the stub server's state, read under its lock, or in LocalAuthStore.
 */
package com.quadenix.teacher

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.data.LocalAuthStore
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TeacherProfileTest {
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "teacher")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openProfile() {
        rule.onNodeWithText("进入老师端").performClick()
        rule.onNodeWithText("个人中心").performClick()
        rule.waitForIdle()
    }

    private fun openSettings() {
        openProfile()
        rule.onNodeWithContentDescription("设置").performClick()
    }

    /**
     * Unlike the shared fill helper, this matches on text alone, so any single node showing the
     * label is targeted, and several matches make it fail.
     */
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun profileShowsTheAccountAndItsMembership() {
        openProfile()
        rule.onNodeWithText("王老师").assertIsDisplayed()
        rule.onNodeWithText("手机号：13800001111").assertIsDisplayed()
        rule.onNodeWithText("初中 · 语文").assertIsDisplayed()
        // The seeded teacher is expected to hold the same 300-credit grant a new registration
        // gets.
        rule.onNodeWithText("剩余 300 篇").assertIsDisplayed()
        rule.onNodeWithText("教师会员有效至", substring = true).assertIsDisplayed()
        // Saved classes load after the page appears, so this waits for the empty-state line.
        rule.waitForText("暂无已保存班级。")
        rule.onNodeWithText("暂无已保存班级。").assertIsDisplayed()
    }

    @Test
    fun passwordChangeNeedsTheSmsCodeAndRefusesWeakOrWrongInput() {
        openSettings()
        rule.onNodeWithText("修改密码").performClick()
        rule.onNodeWithText("获取验证码").performClick()
        // Waits for a message whose purpose is password_change, so a code sent for another purpose
        // does not count.
        rule.waitUntil(10_000) { synchronized(server.server) { server.server.smsOutbox.any { it.purpose == "password_change" } } }
        val code = server.smsCode("13800001111")
        type("短信验证码", code)

        type("当前密码", server.password)
        // weakpass has no capital letter or digit, so it is refused with the strength rule's
        // message.
        type("新密码", "weakpass")
        rule.onNodeWithText("确认修改").performClick()
        rule.waitForText("密码至少 8 位，并包含大写字母、小写字母和数字。")

        // A strong new password with a wrong current one is refused on the current-password check.
        type("当前密码", "Wrong0Passw")
        type("新密码", "NewPassw0rd")
        rule.onNodeWithText("确认修改").performClick()
        rule.waitForText("当前密码不正确。")

        type("当前密码", server.password)
        rule.onNodeWithText("确认修改").performClick()
        rule.waitForText("密码已修改。")
        // The stub's single account now holds the new password.
        assertEquals("NewPassw0rd", synchronized(server.server) { server.server.accounts.single().password })
    }

    @Test
    fun displaySettingsRescaleTheAppAndSurviveARestart() {
        openSettings()
        // Records the name's height at the default scale, to compare after the restart.
        val nameHeight = rule.onAllNodesWithText("王老师")[0].fetchSemanticsNode().size.height
        rule.onNodeWithText("布局和字体").performClick()
        // Sets the sliders through their SetProgress semantics actions, font 1.14 and density
        // 1.12, which the summary labels 字体特大 and 布局宽松.
        rule.onNodeWithContentDescription("字体大小").performSemanticsAction(SemanticsActions.SetProgress) { it(1.14f) }
        rule.onNodeWithContentDescription("布局密度").performSemanticsAction(SemanticsActions.SetProgress) { it(1.12f) }
        rule.onNodeWithText("保存").performClick()
        rule.onNodeWithText("字体特大 · 布局宽松").assertIsDisplayed()
        val store = LocalAuthStore(ApplicationProvider.getApplicationContext<Context>())
        // The font scale is stored as the number itself, and the density as the name Comfortable.
        assertEquals(1.14f, store.restoreFontScale()!!, 0.001f)
        assertEquals("Comfortable", store.restoreLayoutDensityPreference())

        // A restart: the view model is dropped and the activity built again from the stored settings.
        rule.activity.viewModelStore.clear()
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("进入老师端").performClick()
        rule.onNodeWithText("个人中心").performClick()
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNodeWithText("字体特大 · 布局宽松").assertIsDisplayed()
        // After the restart the larger font scale makes the name's node taller than before.
        assertTrue(rule.onAllNodesWithText("王老师")[0].fetchSemanticsNode().size.height > nameHeight)
    }

    @Test
    fun classSwitcherLoadsTheChosenClassWhoseStudentFacingNameIsRenamed() {
        synchronized(server.server) {
            // Two empty classes that differ only in their timestamps; c-a, with the later ones, is
            // expected to be selected first.
            server.server.classes += ClassroomRecord("c-a", server.account.id, "甲班", 0, "2026-01-02T00:00:00Z", "2026-01-02T00:00:00Z", "七年级")
            server.server.classes += ClassroomRecord("c-b", server.account.id, "乙班", 0, "2026-01-01T00:00:00Z", "2026-01-01T00:00:00Z", "七年级")
        }
        openProfile()
        rule.waitForText("乙班 · 0人")
        rule.waitUntil(10_000) { rule.viewModel.state.selectedClassroomId == "c-a" }
        // Tapping the other entry switches the selection, so the rename below applies to c-b.
        rule.onNodeWithText("乙班 · 0人").performClick()
        rule.waitUntil(10_000) { rule.viewModel.state.selectedClassroomId == "c-b" }
        rule.waitForText("乙班")
        type("班级名称（学生看到的名称）", "乙班（作文组）")
        tap("保存班级名称")
        // Waits for the server to store the new name, then for the switcher entry to show it with
        // its count.
        rule.waitUntil(10_000) { synchronized(server.server) { server.server.classes.first { it.id == "c-b" }.className == "乙班（作文组）" } }
        rule.waitForText("乙班（作文组） · 0人")
    }

    @Test
    fun helpCentreShowsTheTeacherGuidesAndLogOutLeavesForTheLogin() {
        openSettings()
        tap("帮助中心")
        rule.waitForText("班级和花名册")
        rule.onNodeWithText("账号和显示").performScrollTo().assertIsDisplayed()
        // Back leaves the help page for settings, where 退出登录 is.
        Espresso.pressBack()
        tap("退出登录")
        rule.waitForText("老师端登录")
        // Logout also clears the stored teacher session.
        assertNull(LocalAuthStore(ApplicationProvider.getApplicationContext<Context>()).restoreTeacherSession())
    }

    @Test
    fun updateCheckSaysCurrentThenDownloadsANewerVersionForTheInstaller() {
        openSettings()
        rule.onNodeWithText("软件更新").performClick()
        rule.onNodeWithText("检查更新").performClick()
        rule.waitForText("当前已是最新版本 v${BuildConfig.VERSION_NAME}。")
        // While the stub reports nothing newer, the install button is not shown.
        assertEquals(0, rule.onAllNodesWithTextCount("确定下载并安装"))

        synchronized(server.server) {
            // A version code one above the build's makes the server's release the newer one.
            server.server.latestVersionCode = BuildConfig.VERSION_CODE + 1
            server.server.latestVersionName = "9.9.9"
        }
        rule.onNodeWithText("检查更新").performClick()
        rule.waitForText("发现新版本 v9.9.9。", substring = true)
        // Lets the app pass its canRequestPackageInstalls check.
        shadowOf(rule.activity.packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("确定下载并安装").performClick()

        // The system downloader's part: fetch the APK the app asked for and report success.
        val manager = rule.activity.getSystemService(DownloadManager::class.java)!!
        val shadowManager = Shadow.extract<ShadowDownloadManager>(manager)
        // Waits until the app has enqueued a request, then reads its id from the first row of an
        // unfiltered query.
        rule.waitUntil(10_000) { shadowManager.requestCount > 0 }
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowManager.getRequest(id))
        // Fetches the APK from the request's URI with a plain OkHttp client and writes it to the
        // destination the app chose, creating parent directories first.
        val bytes = OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().use { it.body!!.bytes() }
        File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(bytes)
        request.totalSize = bytes.size.toLong()
        request.bytesSoFar = bytes.size.toLong()
        // Full sizes and a successful status complete the simulated download.
        request.status = DownloadManager.STATUS_SUCCESSFUL

        rule.waitForText("已下载 v9.9.9，请在系统安装界面确认安装。")
        val install = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent carries the APK MIME type and a content URI under the app's
        // FileProvider authority, not a file path.
        assertTrue(install.data.toString().startsWith("content://com.quadenix.teacher.fileprovider/"))
    }

    @Test
    fun adminCentreSavesBindsVerifiesAndDeletesEntries() {
        openProfile()
        tap("打开管理中心")
        rule.waitForText("还没有接口。")
        type("接口名称", "DeepSeek")
        type("接口地址", "https://api.deepseek.example/v1")
        type("API Key", "sk-test-123456789")
        type("模型名称", "deepseek-chat")
        tap("保存接口")
        rule.waitForText("接口「DeepSeek」已保存。")
        // The listed entry shows the key masked to its first three and last four characters.
        rule.onNodeWithText("deepseek-chat · https://api.deepseek.example/v1 · Key sk-****6789").assertExists()

        rule.onAllNodesWithText("绑定 DeepSeek")[0].performScrollTo().performClick()
        // The first bind button for the entry binds the 作文批改 slot, as the message confirms.
        rule.waitForText("「作文批改」已绑定「DeepSeek」。")
        rule.onNodeWithText("作文批改：DeepSeek · deepseek-chat").assertExists()

        type("天地图 Key", "0123456789abcdef0123456789abcdef")
        tap("保存天地图 Key")
        rule.waitForText("天地图 Key 已保存，请验证。")
        tap("验证天地图配置")
        // Verification with the key alone fails until an AI interface is bound to that slot; after
        // binding it passes, and the key is masked to its first three and last four characters.
        rule.waitForText("验证未通过：请先为天地图绑定 AI 接口。")
        tap("天地图使用 DeepSeek")
        rule.waitForText("天地图已绑定 AI 接口「DeepSeek」。")
        tap("验证天地图配置")
        rule.waitForText("验证通过：Key 012****cdef，AI 接口「DeepSeek」。")
        rule.onNodeWithText("Key：012****cdef · AI：DeepSeek · 已验证").assertExists()

        // Deleting the interface unbinds it and resets verification; the key itself stays, and the
        // server's interface and slot lists are both empty.
        tap("删除 DeepSeek")
        rule.waitForText("接口「DeepSeek」已删除。")
        rule.waitForText("Key：012****cdef · AI：未绑定 · 未验证")
        assertTrue(synchronized(server.server) { server.server.adminApis.isEmpty() && server.server.adminSlots.isEmpty() })
    }
}
