/*
 * Compose UI tests of class and roster management, run with MainActivity over a stub server signed
 * in as a teacher. They cover creating, switching, renaming and deleting classes, and the save,
 * discard or cancel prompt when switching away from unsaved roster edits. They also cover paging,
 * editing, deleting and archiving students, then saving and restarting offline. Further tests
 * cover roster file import with skipped and refused rows, and photo imports through the OCR
 * preview. Classes are seeded into the stub directly under its lock, and the server side is read
 * back the same way after each UI step.
 */
package com.quadenix.teacher

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.data.StudentProfile
import com.quadenix.teacher.ui.MainViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClassroomTest {
    /**
     * The stub server is the outer rule, so it is up before the activity launches.
     */
    @get:Rule(order = 0) val server = StubServerRule(signedIn = "teacher")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters, so each use reads the current server and the current activity's view
     * model.
     */
    private val stub get() = server.server
    private val vm get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /**
     * Waits up to 10 s until no node shows the text.
     */
    private fun waitGone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithTextCount(text) == 0 }

    /** Scrolls the tab to the node first where it lies in the tab's list (dialogs have no scroll parent). */
    private fun click(text: String, index: Int = 0) {
        val node = rule.onAllNodesWithText(text)[index]
        // A failed performScrollTo is swallowed, so the click still runs.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** A class on the server, newer classes first in the list as the server sorts them. */
    private fun seedClass(id: String, name: String, updatedAt: String, students: List<String>) = synchronized(stub) {
        // Seeding happens under the stub's lock, as every test access to its lists does.
        val teacherId = server.account.id
        stub.classes += ClassroomRecord(id, teacherId, name, students.size, updatedAt, updatedAt, "七年级")
        // Student ids and codes follow the index; for example, the first student of c-a is c-a-s0
        // with code 101.
        stub.classStudents += students.mapIndexed { i, student ->
            StudentProfile("$id-s$i", id, teacherId, student, "10${i + 1}", createdAt = updatedAt, updatedAt = updatedAt)
        }
    }

    /**
     * The roster is read under the stub's lock.
     */
    private fun serverRoster(classId: String) = synchronized(stub) { stub.classStudents.filter { it.classId == classId } }

    private fun enter() = rule.onNodeWithText("进入老师端").performClick()

    private fun createClass(name: String) {
        click("新建班级")
        rule.onNodeWithText("班级，例如：1班 / 3班").performTextInput(name)
        click("创建班级")
        waitGone("创建班级")
    }

    private fun addStudent(name: String, code: String = "") {
        // The add menu is opened only when its entry is not already visible.
        if (rule.onAllNodesWithTextCount("手动添加") == 0) click("添加学生")
        click("手动添加")
        rule.onNodeWithText("学生姓名").performTextInput(name)
        // The optional code field is filled only when a code is given.
        if (code.isNotEmpty()) rule.onNodeWithText("学号（选填）").performTextInput(code)
        click("保存学生")
    }

    private fun openImport(option: String) {
        if (rule.onAllNodesWithTextCount("导入名单") == 0) click("添加学生")
        click("导入名单")
        click(option)
        // waitForIdle lets the picker launch before the test answers it.
        rule.waitForIdle()
    }

    private fun answerPicker(uri: Uri) {
        val shadow = shadowOf(rule.activity)
        val started = shadow.nextStartedActivityForResult
        // Answers the most recent picker launch with RESULT_OK and the Uri.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun classesAreCreatedSwitchedEditedAndDeleted() {
        enter()
        // A teacher with no classes sees the prompt to create one.
        rule.waitForText("还没有选择班级，先新建一个班级。")
        createClass("一班")
        rule.waitForText("全部班级（1）")
        createClass("二班")
        rule.waitForText("全部班级（2）")
        // The newly created class becomes the current one.
        rule.waitUntil(10_000) { vm.state.className == "二班" }
        // Ids are read newest first, so second is 二班 and first is 一班.
        val (second, first) = synchronized(stub) { stub.classes.sortedByDescending { it.updatedAt }.map { it.id } }

        // Switching to another class by its card.
        click("一班")
        rule.waitUntil(10_000) { vm.state.selectedClassroomId == first }

        // Renaming and deleting the current class are reached from the Profile tab.
        click("个人中心")
        rule.onNodeWithText("班级名称（学生看到的名称）").performTextReplacement("一班（实验）")
        click("保存班级名称")
        rule.waitUntil(10_000) { synchronized(stub) { stub.classes.any { it.id == first && it.className == "一班（实验）" } } }
        // Renaming the class leaves its grade level unchanged.
        assertEquals("七年级", synchronized(stub) { stub.classes.first { it.id == first }.gradeLevel })

        click("删除当前班级")
        rule.waitForText("确定删除「一班（实验）」吗？班级和它的花名册会一起删除，且无法恢复。")
        click("确认删除班级")
        // Deleting the current class switches to the one that remains.
        rule.waitUntil(10_000) { vm.state.selectedClassroomId == second }
        assertEquals(listOf(second), synchronized(stub) { stub.classes.map { it.id } })
        click("班级管理")
        rule.waitForText("全部班级（1）")
    }

    @Test
    fun switchingWithUnsavedRosterAsksToSaveDiscardOrCancel() {
        // 甲班 is newer, so it is listed first and opens on entry.
        seedClass("c-a", "甲班", "2026-01-02T00:00:00Z", listOf("张一"))
        seedClass("c-b", "乙班", "2026-01-01T00:00:00Z", listOf("王二"))
        enter()
        rule.waitForText("张一")

        addStudent("新同学")
        // An added student exists only locally until the roster is saved.
        rule.waitForText("花名册有未保存的修改。")
        click("乙班")
        rule.waitForText("花名册还没保存")
        // Cancel keeps both the current class and the unsaved student.
        click("取消")
        waitGone("花名册还没保存")
        rule.onNodeWithText("新同学").assertExists()

        click("乙班")
        // Discard switches classes and drops the edit; the server's roster is untouched.
        click("不保存")
        rule.waitForText("王二")
        rule.onNodeWithText("新同学").assertDoesNotExist()
        assertEquals(listOf("张一"), serverRoster("c-a").map { it.name })

        click("甲班")
        rule.waitForText("张一")
        addStudent("新同学")
        click("乙班")
        // Save-and-switch stores the edit on the server before switching.
        click("保存并切换")
        rule.waitForText("王二")
        assertEquals(listOf("张一", "新同学"), serverRoster("c-a").map { it.name })
    }

    @Test
    fun rosterEditsArePagedArchivedSavedAndRestoredAfterRestart() {
        // Eleven students fill two pages, with 学生11 on the second page.
        seedClass("c-a", "甲班", "2026-01-02T00:00:00Z", (1..11).map { "学生$it" })
        enter()
        rule.waitForText("第 1 / 2 页")
        rule.onNodeWithText("学生11").assertDoesNotExist()
        click("下一页")
        rule.waitForText("学生11")
        click("上一页")
        rule.waitForText("学生1")

        // 陈新 is added with code 2001, which is checked on the server after saving.
        addStudent("陈新", "2001")
        // Edits the first row, 学生1.
        click("编辑", 0)
        rule.onNodeWithText("学生姓名").performTextReplacement("学生一号")
        click("保存学生")
        rule.waitForText("学生一号")
        // Index 1 is the second row, which is 学生2 after the rename.
        click("删除学生", 1)
        click("确认删除")
        waitGone("学生2")
        // After the delete, index 1 is 学生3, which is archived and then hidden.
        click("停用", 1)
        waitGone("学生3")
        // The count is 10: 11 seeded, plus 陈新, minus the deleted 学生2 and the hidden archived 学生3.
        rule.onNodeWithText("花名册（10）").assertExists()
        click("显示已停用")
        rule.waitForText("学生3（已停用）")
        click("隐藏已停用")
        waitGone("学生3（已停用）")

        click("保存花名册")
        // The saved count of 11 includes the archived student.
        rule.waitForText("花名册已保存，共 11 名学生。")
        val saved = serverRoster("c-a")
        assertEquals("学生一号", saved.first().name)
        assertTrue(saved.none { it.name == "学生2" })
        assertEquals("archived", saved.first { it.name == "学生3" }.status)
        assertEquals("2001", saved.first { it.name == "陈新" }.studentCode)

        // A restart with the server gone still shows the class and roster from the workspace cache.
        rule.activityRule.scenario.close()
        stub.stop()
        // use closes the new scenario when the block ends.
        ActivityScenario.launch(MainActivity::class.java).use {
            enter()
            // The connection error shows, yet the class and roster saved earlier still appear.
            rule.waitForText("无法连接服务器，请检查网络后重试。")
            rule.onNodeWithText("全部班级（1）").assertExists()
            rule.onNodeWithText("学生一号").assertExists()
            rule.onNodeWithText("陈新").assertExists()
        }
    }

    @Test
    fun rosterFileImportReportsSkippedAndRefusedRows() {
        seedClass("c-a", "甲班", "2026-01-02T00:00:00Z", emptyList())
        enter()
        rule.waitForText("全部班级（1）")
        val dir = rule.activity.cacheDir
        val roster = File(dir, "roster.csv").apply { writeText("姓名,学号\n张三,1001\n,1002\n\"李四,1003\n王五,1004\n") }
        openImport("从文件导入")
        answerPicker(Uri.fromFile(roster))
        rule.waitForText("已导入 2 名学生，保存花名册后生效。跳过 2 行：第 3 行：缺少必填姓名。第 4 行：行内存在未闭合的引号。")
        rule.waitForText("张三")
        rule.waitForText("王五")

        // A header without a name column refuses the whole file.
        val refused = File(dir, "numbers.csv").apply { writeText("学号\n1001\n") }
        openImport("从文件导入")
        answerPicker(Uri.fromFile(refused))
        rule.waitForText("名单导入失败：表头缺少必填姓名列，支持 name/姓名/学生姓名。")
        // The refused file leaves the two earlier students in place.
        rule.onNodeWithText("花名册（2）").assertExists()
    }

    @Test
    fun rosterPhotosGoThroughTheOcrPreview() {
        seedClass("c-a", "甲班", "2026-01-02T00:00:00Z", emptyList())
        enter()
        rule.waitForText("全部班级（1）")

        // Gallery: the preview's rows join the roster when confirmed.
        val photo = File(rule.activity.cacheDir, "赵六.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        openImport("从相册识别")
        answerPicker(Uri.fromFile(photo))
        rule.waitForText("已从 1 张照片识别出 1 名学生（替身识别）。")
        rule.onNodeWithText("照片 1：赵六.jpg").assertExists()
        click("确认导入")
        rule.waitForText("已从照片导入 1 名学生，保存花名册后生效。")
        rule.onNodeWithText("赵六").assertExists()
        rule.onNodeWithText("学号：010300").assertExists()

        // Camera: after the permission, the photo taken is recognised; closing the preview adds nothing.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        openImport("拍照识别")
        val shadow = shadowOf(rule.activity)
        val camera = shadow.nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the photo into cacheDir/captures under the Uri's last path segment, where the
        // capture is expected.
        File(File(rule.activity.cacheDir, "captures"), output.lastPathSegment!!).writeBytes(ByteArray(120) { 1 })
        // The result Intent is empty, since the photo is already at the output Uri.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        rule.waitForText("照片 1：photo-", substring = true)
        click("关闭")
        waitGone("确认导入")
        // Closing the preview imports nothing, so the roster stays at one student.
        rule.onNodeWithText("花名册（1）").assertExists()
    }
}
