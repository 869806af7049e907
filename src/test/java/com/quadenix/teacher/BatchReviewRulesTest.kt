/*
 * Drives MainViewModel directly, with a StandardTestDispatcher as Main, against a stub server
 * signed in as a teacher. The tests cover chunked submit-all with limited concurrency, progress
 * across separate polls, cancellation during an upload, locking of queued students, per-item
 * server refusals, terminal statuses, and the reset and publish guards. An OkHttp interceptor
 * counts the batch uploads in flight and the students in each upload. settle waits until a
 * condition holds. Each test that needs a schedule builds it first through openScheduleWithImages.
 */
package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.quadenix.teacher.data.BatchCreateRequest
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.MainViewModel
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the batch review rests on, on the view model against the stub server (virtual time). */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BatchReviewRulesTest {
    /**
     * Only a server rule is used; the view model is built by hand in setUp rather than through an
     * activity.
     */
    @get:Rule val server = StubServerRule(signedIn = "teacher")

    /**
     * It is installed as Main in setUp, so viewModelScope work runs only when this dispatcher's
     * scheduler is advanced.
     */
    private val main = StandardTestDispatcher()
    /**
     * Counts the batch uploads currently inside the interceptor; maxInFlight keeps the highest
     * value this count reached.
     */
    private val inFlight = AtomicInteger()
    private val maxInFlight = AtomicInteger()
    /**
     * Holds the number of students in each batch upload. It is guarded by synchronized because
     * several uploads run at once.
     */
    private val chunkSizes = mutableListOf<Int>()
    private lateinit var vm: MainViewModel
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Before fun setUp() {
        Dispatchers.setMain(main)
        // Counts batch uploads in flight and the students in each.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // All other requests pass straight through without being counted.
            if (!request.url.encodedPath.endsWith("/from-images/batch")) return@addInterceptor chain.proceed(request)
            // Copies the request body into a buffer so it can be read as text; the request itself
            // is still sent below.
            val body = okio.Buffer().also { request.body!!.writeTo(it) }.readUtf8()
            // For example, a body with six submissions contains six "studentId" keys, so 6 is
            // recorded.
            synchronized(chunkSizes) { chunkSizes += Regex("\"studentId\"").findAll(body).count() }
            // Raises the peak to the new in-flight count whenever that count is higher.
            maxInFlight.accumulateAndGet(inFlight.incrementAndGet(), ::maxOf)
            // Holding each upload for 300 ms of real time makes concurrent uploads overlap long
            // enough to be counted.
            Thread.sleep(300)
            // The finally lowers the count even when the call throws, so a failed upload does not
            // stay counted as in flight.
            try { chain.proceed(request) } finally { inFlight.decrementAndGet() }
        }.build()
        // The repository uses the counting client, and the LocalAuthStore uses the Robolectric
        // application context.
        vm = MainViewModel(EssayApiRepository(client), LocalAuthStore(context))
    }

    /**
     * Restores Main so that the next test installs its own dispatcher cleanly.
     */
    @After fun tearDown() = Dispatchers.resetMain()

    /**
     * Waits through the dispatcher's settle helper, with a limit of 30 000, until the condition
     * holds; the second argument reports the queue message.
     */
    private fun settle(condition: () -> Boolean) = main.settle(30_000, { "queue: ${vm.state.reviewQueueMessage}" }, condition)

    /** A draft schedule of [count] students, opened in the view model, each student with one image. */
    private fun openScheduleWithImages(count: Int, withImages: Int = count): List<StudentSubmissionDraft> {
        // Ids run from s1 to sN, so tests can pick students by id.
        val students = (1..count).map { StudentSubmissionDraft("s$it", "学生$it", "$it", 0, 0) }
        // The schedule is created over a plain repository, outside the view model and the counting
        // client, so it adds nothing to chunkSizes.
        val batch = runBlocking {
            EssayApiRepository().submitBatch(server.server.baseUrl, BatchCreateRequest(teacherId = server.account.id, classId = "c1", language = "chinese", assignmentTitle = "春", notes = "", submissions = students))
        }.batch!!
        // The roster and class are written straight into state, so the view model knows these
        // students without loading a class.
        vm.state = vm.state.copy(students = students, classId = "c1")
        vm.openReviewSchedule(batch.id)
        // Opening the schedule runs on the test dispatcher, so nothing happens until settle
        // advances it.
        settle { vm.state.selectedBatch?.id == batch.id }
        // Only the first withImages students get a file; for example, 20 students with 19 images
        // leaves s20 without one.
        students.take(withImages).forEach { student ->
            val file = File(context.cacheDir, "${student.studentId}.jpg").apply { writeBytes(ByteArray(700) { 1 }) }
            // With replace = false the image is appended to the student's draft; each image is a
            // 700-byte local file.
            vm.appendImagesForStudent(student.studentId, listOf(LocalImageSelection(Uri.fromFile(file).toString(), file.name, "image/jpeg", 700L)), replace = false)
        }
        return students
    }

    @Test
    fun submitAllSendsChunksOfSixWithAtMostThreeInFlightAndPollsToTheEnd() {
        // Nineteen of the 20 students have images, so submit-all sends 19 students and skips s20.
        val students = openScheduleWithImages(20, withImages = 19)
        vm.submitAllImageReviews(context.contentResolver)
        settle { vm.state.reviewQueueMessage == "整批后台批改已完成 19/19 份，失败 0 份。" }
        // Nineteen students in chunks of six gives 6 + 6 + 6 + 1. The list is sorted because
        // concurrent chunks reach the interceptor in any order.
        assertEquals(listOf(1, 6, 6, 6), chunkSizes.sorted())
        // With four chunks each held for 300 ms, the cap shows up as exactly three uploads
        // overlapping.
        assertEquals(3, maxInFlight.get())
        assertTrue(students.take(19).all { vm.reviewDraft(it.studentId).lastMessage == "后台批改完成，点击历史结果查看。" && !vm.reviewDraft(it.studentId).isBackgroundQueued })
        // s20 was never submitted, so its draft carries no message.
        assertEquals("", vm.reviewDraft("s20").lastMessage)
        // The schedule's own submission list is refreshed as well, with 19 marked done.
        assertEquals(19, vm.state.selectedBatchSubmissions.count { it.status == "review_done" })
        // The finished batch refreshes the teacher's student history.
        settle { vm.state.teacherStudentHistoryMessage == "共 20 名学生，19 篇作文。" }
    }

    @Test
    fun progressCountsStudentsFinishedInEarlierPolls() {
        openScheduleWithImages(2)
        // Raises the number of polls the stub needs before it finishes a review, so nothing
        // finishes on its own during the test.
        synchronized(server.server) { server.server.reviewPollsToFinish = 1000 }
        vm.submitAllImageReviews(context.contentResolver)
        // Waits until the batch is queued and polling has begun.
        settle { vm.state.reviewQueueMessage.startsWith("整批后台批改中") }
        // The server fails s1 in one poll and finishes s2 in a later one.
        synchronized(server.server) {
            // Finds the pending review whose submission belongs to s1.
            val s1 = server.server.pendingReviews.map { it.targetId }.first { id -> server.server.submissions.any { it.id == id && it.studentId == "s1" } }
            // Removing it from pending and marking its submission failed makes the next poll
            // report a failure for s1 only.
            server.server.pendingReviews.removeAll { it.targetId == s1 }
            server.server.submissions.replaceAll { if (it.id == s1) it.copy(status = "failed") else it }
        }
        settle { vm.reviewDraft("s1").lastMessage == "后台批改失败，请查看该作文状态后重试。" }
        // Moves the remaining reviews toward finishing, so s2 completes in a later poll than the
        // one that reported s1's failure.
        synchronized(server.server) { server.server.pendingReviews.forEach { it.polls = 999 } }
        settle { !vm.reviewDraft("s2").isBackgroundQueued }
        // The total counts both students even though they ended in different polls; the one
        // failure is s1.
        assertEquals("整批后台批改已完成 2/2 份，失败 1 份。", vm.state.reviewQueueMessage)
    }

    @Test
    fun leavingWhileAChunkUploadsJudgesNoStudent() {
        openScheduleWithImages(1)
        vm.submitAllImageReviews(context.contentResolver)
        // Waits until the chunk is inside the interceptor's 300 ms hold.
        settle { inFlight.get() > 0 }
        val before = vm.state
        // Cancelling viewModelScope is how the test leaves the screen while the upload is running.
        vm.viewModelScope.cancel()
        // The upload thread still finishes on its own. The sleep and advanceUntilIdle give any
        // late state update the chance to land before the test checks that none did.
        settle { inFlight.get() == 0 }
        Thread.sleep(200)
        main.scheduler.advanceUntilIdle()
        assertEquals(before.reviewQueueMessage, vm.state.reviewQueueMessage)
        // s1 keeps the started message, which shows that no accepted or refused update was applied
        // after the cancellation.
        assertEquals("正在上传图片并创建后台批改任务 ...", vm.reviewDraft("s1").lastMessage)
    }

    @Test
    fun queuedStudentsAreLockedAndARefusedItemIsNotAccepted() {
        openScheduleWithImages(2)
        synchronized(server.server) { server.server.reviewPollsToFinish = 1000 }
        // s1 is submitted alone rather than through submit-all, and chunkSizes stays empty, so
        // single submits do not hit the batch endpoint.
        vm.submitImageReviewForStudent("s1", context.contentResolver)
        // The refreshed schedule shows its job once the poll that a resubmit cancels has started.
        settle { vm.reviewDraft("s1").isBackgroundQueued && vm.state.selectedBatchJobs.isNotEmpty() }
        vm.submitImageReviewForStudent("s2", context.contentResolver)
        settle { vm.reviewDraft("s2").isBackgroundQueued }
        // Both are queued: a second submit-all sends nobody.
        vm.submitAllImageReviews(context.contentResolver)
        // Queued students are skipped, so submit-all finds nobody to send and sends nothing.
        assertTrue(vm.state.reviewQueueMessage.startsWith("没有可提交的学生"))
        assertTrue(chunkSizes.isEmpty())
        // With the lock lifted, the server refuses s1 (still grading) and the item counts as failed.
        vm.updateStudentReviewDraft("s1") { it.copy(isBackgroundQueued = false) }
        vm.submitAllImageReviews(context.contentResolver)
        // Waits for the batch to end with exactly one chunk sent, containing s1 alone because s2
        // is still locked.
        settle { !vm.state.isSubmittingBatch && chunkSizes.size == 1 }
        // The server's per-item refusal goes through the not-queued update: the message carries
        // the server's detail and the queued flag is turned off.
        assertEquals("图片批改未确认入队：学生1的作文正在批改中。", vm.reviewDraft("s1").lastMessage)
        assertFalse(vm.reviewDraft("s1").isBackgroundQueued)
    }

    @Test
    fun pollEndStatesAndTheResetAndPublishGuards() {
        // The four end states count as terminal; the in-progress statuses and null do not.
        assertTrue(listOf("review_done", "failed", "needs_review", "export_done").all(vm::isTerminalTeacherSubmissionStatus))
        assertFalse(listOf("review_ready", "review_pending", "scheduled", null).any(vm::isTerminalTeacherSubmissionStatus))

        // Nothing open: no reset, no publish.
        vm.resetStudentReview("s1")
        // With no schedule open, each guard only sets its message.
        assertEquals("请先打开一个批改日程。", vm.reviewDraft("s1").lastMessage)
        vm.publishSelectedReviewBatch()
        assertEquals("请先打开一个批改日程。", vm.state.reviewScheduleMessage)

        openScheduleWithImages(1)
        synchronized(server.server) { server.server.reviewPollsToFinish = 1000 }
        vm.submitImageReviewForStudent("s1", context.contentResolver)
        // Waits until the schedule shows the job, so that publish sees a review still in progress.
        settle { vm.state.selectedBatchJobs.isNotEmpty() }
        // A review still running holds the publish back.
        vm.publishSelectedReviewBatch()
        assertEquals("还有作文在后台批改中，全部完成后再发布。", vm.state.reviewScheduleMessage)
        // The server fails it: the poll ends with the failure message.
        synchronized(server.server) {
            // Clearing the pending reviews and failing every submission and job makes the next
            // poll see only failures.
            server.server.pendingReviews.clear()
            server.server.submissions.replaceAll { it.copy(status = "failed") }
            server.server.jobs.replaceAll { it.copy(status = "failed") }
        }
        // A single-student poll ends with its own failure message, which differs from the one the
        // batch poll sets.
        settle { vm.reviewDraft("s1").lastMessage == "后台批改失败，请重试或检查后台日志。" }
        assertFalse(vm.reviewDraft("s1").isBackgroundQueued)
    }
}
