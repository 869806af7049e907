/*
 * Robolectric tests of LocalAuthStore on the application context: registering and logging in
 * teachers and students, restoring sessions, and the messages given for weak, wrong or duplicate
 * input. Each session check builds a fresh LocalAuthStore on the same context, so a passing check
 * shows the session outlives the instance that wrote it. The teacher and student sessions are
 * checked against each other, so logging in as one role leaves the other empty.
 */
package com.quadenix.teacher.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalAuthStoreTest {
    /**
     * Every store built in a test uses this context, so they all read and write the same
     * preferences file.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun registersAndLogsInATeacherAndRestoresTheSession() {
        val store = LocalAuthStore(context)
        val teacher = store.registerTeacher("王老师", "", "13812345678", "Passw0rdA", "chinese", "senior")
        // Registering opens a session (the student test restores one straight after registering),
        // so it is cleared here first; the login below must then bring it back on its own.
        store.clearSession()
        assertNull(LocalAuthStore(context).restoreTeacherSession())

        // Logging in returns the account created by registration and stores a session again, which
        // the next line restores.
        assertEquals(teacher.id, store.loginTeacher("13812345678", "Passw0rdA").id)
        val restored = LocalAuthStore(context).restoreTeacherSession()
        assertEquals("王老师", restored?.name)
        // The stage comes back as the same raw string passed at registration.
        assertEquals("senior", restored?.schoolStage)
        // Restoring a teacher session yields no student session.
        assertNull(LocalAuthStore(context).restoreStudentSession())
        // The password is kept only as a hash.
        assertFalse(context.getSharedPreferences("essay_review_auth", Context.MODE_PRIVATE).getString("local_auth_state", "")!!.contains("Passw0rdA"))
    }

    @Test
    fun registersAndLogsInAStudentByNumberOrPhone() {
        val store = LocalAuthStore(context)
        val student = store.registerStudent("小明", "S2024", "", "13712345678", "Passw0rdB", "junior")
        assertEquals(student.id, LocalAuthStore(context).restoreStudentSession()?.id)

        // The number was registered as "S2024", so a lower-case login still finds it: matching
        // ignores ASCII case.
        assertEquals(student.id, store.loginStudent("s2024", "Passw0rdB").id)
        assertEquals(student.id, store.loginStudent("13712345678", "Passw0rdB").id)
        // A student session leaves the teacher session empty.
        assertNull(store.restoreTeacherSession())

        // Student numbers that differ only in non-ASCII letters or dots keep their own accounts.
        val first = store.registerStudent("张三", "张三.1", "", "", "Passw0rdB", "junior")
        val second = store.registerStudent("李四", "李四-1", "", "", "Passw0rdB", "junior")
        assertNotEquals(first.id, second.id)
        // The most recent registration replaces the earlier student session.
        assertEquals("李四", LocalAuthStore(context).restoreStudentSession()?.name)
    }

    @Test
    fun refusesWeakWrongAndDuplicateInput() {
        val store = LocalAuthStore(context)
        // "password1" has no upper-case letter, so it breaks the strength rule in the message
        // below.
        val weak = assertThrows(IllegalArgumentException::class.java) {
            store.registerTeacher("王老师", "", "13812345678", "password1", "chinese", "junior")
        }
        assertEquals("密码至少 8 位，并包含大写字母、小写字母和数字。", weak.message)
        // This phone number registers fine after the refused attempt, so that attempt left nothing
        // behind for the phone.
        store.registerTeacher("王老师", "", "13812345678", "Passw0rdA", "chinese", "junior")
        // A different name, subject and password do not help; a phone number already in use is
        // refused.
        assertEquals("这个手机号已经注册过了。", assertThrows(IllegalArgumentException::class.java) {
            store.registerTeacher("赵老师", "", "13812345678", "Passw0rdC", "english", "junior")
        }.message)
        // One message covers both a wrong password and an unknown phone, so it does not reveal
        // which was wrong.
        assertEquals("老师手机号或密码不正确。", assertThrows(IllegalArgumentException::class.java) {
            store.loginTeacher("13812345678", "Passw0rdX")
        }.message)
        store.registerStudent("小明", "S2024", "", "", "Passw0rdB", "junior")
        assertEquals("学生学号/手机号或密码不正确。", assertThrows(IllegalArgumentException::class.java) {
            // "wrong" is too weak to register, but login only reports a mismatch and does not
            // apply the strength rule.
            store.loginStudent("S2024", "wrong")
        }.message)
        // The accounts seeded on every device have no password that logs in.
        assertThrows(IllegalArgumentException::class.java) { store.loginTeacher("13800000000", "123456") }
        assertThrows(IllegalArgumentException::class.java) { store.loginStudent("student-001", "123456") }
    }
}
