/*
 * Tests MainViewModel's student history and growth rules directly, with no activity. Main is
 * swapped for a StandardTestDispatcher, the stub server holds the signed-in student S1001, and
 * each step queues work that settle pumps until the state shows the expected result. The tests
 * cover which submissions belong to the student and switching between classwork and self-practice
 * history and across subjects. They also cover what stays after a failed load and the order and
 * labels of the memory score trend.
 */
package com.quadenix.teacher

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.ImageUploadPayload
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.StudentMemoryScorePoint
import com.quadenix.teacher.data.StudentPracticeImageReviewRequest
import com.quadenix.teacher.data.StudentProfile
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentHistorySource
import com.quadenix.teacher.ui.TeacherSubject
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.serialization.json.Json
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the student's history and growth rest on, on the view model against the stub server. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class StudentHistoryRulesTest {
    @get:Rule val server = StubServerRule(signedIn = "student")

    /**
     * A StandardTestDispatcher queues coroutines without running them, so nothing the view model
     * launches progresses until settle advances it.
     */
    private val main = StandardTestDispatcher()
    private lateinit var vm: MainViewModel

    @Before fun setUp() {
        // Main must be replaced before the view model is built, so any work it launches while
        // being built also lands on the test dispatcher.
        Dispatchers.setMain(main)
        vm = MainViewModel(EssayApiRepository(), LocalAuthStore(ApplicationProvider.getApplicationContext<Context>()))
    }

    @After fun tearDown() = Dispatchers.resetMain()

    /**
     * On timeout, the error carries both the history message and the memory message.
     */
    private fun settle(condition: () -> Boolean) =
        main.settle(20_000, { "${vm.state.studentHistoryMessage} / ${vm.state.studentMemoryMessage}" }, condition)

    /**
     * The id's last character becomes the day of createdAt, so p1 is older than p2.
     */
    private fun attempt(id: String, subject: String, title: String) =
        LocalPracticeAttempt(id = id, studentId = "S1001", subject = subject, promptTitle = title, createdAt = "2026-03-0${id.last()}T08:00:00Z")

    /**
     * The lookup id matches studentCode ignoring case, and matches studentId after trimming but
     * with case kept. A profile lets the name match when neither id does.
     */
    @Test
    fun aSubmissionBelongsToTheStudentByIdOrCodeAndByNameOnlyWithAProfile() {
        val submission = SubmissionRecord(
            id = "sub-1", batchId = "b", studentId = "stu-1", studentName = "李同学", studentCode = "s1001", status = "reviewed",
            pageCount = 1, sourceImageCount = 1, ocrConfidence = 0.0, reviewConfidence = 0.0, needsHumanReview = false, createdAt = "", updatedAt = "",
        )
        val profile = StudentProfile(id = "stu-9", classId = "c", teacherId = "t", name = "李同学", createdAt = "", updatedAt = "")
        assertTrue(vm.submissionBelongsToStudent(submission, "S1001", null))
        assertTrue(vm.submissionBelongsToStudent(submission, " stu-1 ", null))
        assertFalse(vm.submissionBelongsToStudent(submission, "STU-1", null))
        assertFalse(vm.submissionBelongsToStudent(submission, "S1002", null))
        assertTrue(vm.submissionBelongsToStudent(submission, "S1002", profile))
        assertFalse(vm.submissionBelongsToStudent(submission.copy(studentName = "李同学2"), "S1002", profile))
        // Both sides blank still gives false, so an empty id cannot match an empty code.
        assertFalse(vm.submissionBelongsToStudent(submission.copy(studentId = "", studentCode = ""), " ", null))
    }

    @Test
    fun theSourceSwitchLoadsClassworkOrTheSubjectsPracticeAndKeepsWhatALoadFailureCannotReplace() {
        // Only My School Life is published, and only it shows in the classwork history.
        server.reviewClasswork(listOf("My School Life", "A Rainy Day"), listOf(600, 900), published = setOf("My School Life"))
        // There is one attempt per subject, so the subject switch shows up in the list.
        synchronized(server.server) { server.server.practiceAttempts += listOf(attempt("p1", "english", "My Weekend"), attempt("p2", "chinese", "我的书架")) }

        vm.selectStudentHistorySource(StudentHistorySource.Classwork)
        settle { !vm.state.isLoadingStudentHistory && vm.state.studentHistorySubmissions.isNotEmpty() }
        assertEquals(listOf("My School Life"), vm.state.studentHistorySubmissions.map { it.assignmentTitle })
        assertEquals("S1001 已加载 1 篇作文记录。", vm.state.studentHistoryMessage)

        vm.selectStudentHistorySource(StudentHistorySource.SelfPractice)
        settle { !vm.state.isLoadingStudentHistory }
        // Self-practice starts on English, so only p1 shows.
        assertEquals(listOf("p1"), vm.state.localPracticeAttempts.map { it.id })
        assertEquals("已加载 1 条英语自练记录。", vm.state.studentHistoryMessage)
        vm.selectPracticeAttempt("p1")
        vm.selectPracticeSubject(TeacherSubject.Chinese)
        settle { !vm.state.isLoadingStudentHistory && vm.state.localPracticeAttempts.any { it.id == "p2" } }
        assertEquals(listOf("p2"), vm.state.localPracticeAttempts.map { it.id })
        // Changing subject clears the selected attempt, since p1 belongs to the other list.
        assertNull(vm.state.selectedPracticeAttemptId)

        // Server down: self-practice keeps the attempts stored on the device, classwork its last list.
        server.server.stop()
        vm.selectStudentHistorySource(StudentHistorySource.SelfPractice)
        settle { !vm.state.isLoadingStudentHistory && vm.state.studentHistoryMessage.startsWith("自练记录同步失败") }
        // The failed sync keeps p2, the Chinese attempt listed before the server stopped.
        assertEquals(listOf("p2"), vm.state.localPracticeAttempts.map { it.id })
        vm.selectStudentHistorySource(StudentHistorySource.Classwork)
        settle { vm.state.studentHistoryMessage.startsWith("加载 S1001 的历史失败") }
        assertEquals(listOf("My School Life"), vm.state.studentHistorySubmissions.map { it.assignmentTitle })
    }

    /**
     * Two teacher reviews and one self-practice review make up the English trend, oldest first.
     */
    @Test
    fun theMemoryScoreTrendFollowsTheSubjectsReviewsInTimeOrder() {
        server.reviewClasswork(listOf("My School Life", "A Rainy Day"), listOf(600, 2300))
        val practice = StudentPracticeImageReviewRequest(
            language = "english", practicePromptId = "en-junior-2", studentId = "S1001",
            images = listOf(ImageUploadPayload("weekend.jpg", "image/jpeg", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(ByteArray(1500)))),
        )
        // Posts the practice review straight to the stub server after the two teacher reviews, so
        // it is the newest English record.
        EssayApiRepository().execute(
            Request.Builder().url(server.server.baseUrl + "/api/student-practice/reviews/from-images")
                .post(Json.encodeToString(StudentPracticeImageReviewRequest.serializer(), practice).toRequestBody(EssayApiRepository.JsonMediaType)).build(),
        )
        val (teacherScores, practiceScore) = synchronized(server.server) {
            server.server.essays.values.map { it.reviewResult.overallScore!! } to server.server.practiceAttempts.single().response!!.reviewResult!!.overallScore!!
        }

        vm.loadStudentMemory()
        settle { !vm.state.isLoadingStudentMemory }
        val profile = vm.state.studentMemory!!.profile!!
        // createdAt is dropped from each point, so only the score, full score, source and title
        // are compared.
        assertEquals(
            listOf(
                StudentMemoryScorePoint(teacherScores[0], 15.0, null, "teacher_review", "My School Life"),
                StudentMemoryScorePoint(teacherScores[1], 15.0, null, "teacher_review", "A Rainy Day"),
                StudentMemoryScorePoint(practiceScore, 15.0, null, "student_practice", "My Weekend"),
            ),
            profile.scoreTrend.map { it.copy(createdAt = null) },
        )
        assertEquals(practiceScore, profile.latestScore)
        // The trend word compares the latest score with the previous one. For example, a practice
        // score of 12 after a teacher score of 11 reads 比上次有进步, and equal scores also count as
        // progress.
        val trend = if (practiceScore >= teacherScores[1]) "比上次有进步" else "比上次有所下降"
        assertTrue(vm.state.studentMemoryMessage, vm.state.studentMemoryMessage.startsWith("共 3 次批改，最近《My Weekend》得分 ${memoryScoreLabel(practiceScore, null)}/15，$trend。"))

        vm.selectPracticeSubject(TeacherSubject.Chinese)
        settle { !vm.state.isLoadingStudentMemory }
        // Chinese has no reviews, so its trend is empty.
        assertEquals(emptyList<StudentMemoryScorePoint>(), vm.state.studentMemory!!.profile!!.scoreTrend)
        assertEquals("还没有语文批改记录，完成一次批改后会生成成长档案。", vm.state.studentMemoryMessage)
        // memoryScoreLabel writes a score with its full score as 12.5 / 15, and a missing score as
        // 未评分.
        assertEquals("12.5 / 15", memoryScoreLabel(12.5, 15.0))
        assertEquals("未评分", memoryScoreLabel(null, 15.0))
    }
}
