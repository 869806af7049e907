/*
 * Tests the view model's export and history rules without UI. It checks how one export job
 * response maps to files, null or an error, how polling counts attempts against the stub server,
 * how a downloaded export is named and typed, and how the student history filter matches. Each
 * view model is built directly on a fresh EssayApiRepository and a LocalAuthStore over the
 * Robolectric application context. The failure helper runs a suspend block that must throw an
 * IOException and returns its message.
 */
package com.quadenix.teacher

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.ExportBundleResponse
import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.data.ExportFiles
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.data.TeacherStudentHistorySummary
import com.quadenix.teacher.ui.MainViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeacherExportRulesTest {
    /**
     * There is no compose rule here, so the server rule alone wraps each test.
     */
    @get:Rule val server = StubServerRule(signedIn = "teacher")

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private fun viewModel() = MainViewModel(EssayApiRepository(), LocalAuthStore(context))

    /**
     * Returns the IOException's message, or empty if it has none. A block that returns normally
     * fails the test, and any other exception type propagates. The empty string after fail only
     * gives the expression its type, since fail throws.
     */
    private fun failure(block: suspend () -> Unit): String = try {
        runBlocking { block() }
        fail("expected a failure"); ""
    } catch (e: IOException) {
        e.message.orEmpty()
    }

    @Test
    fun exportJobEndStates() {
        val vm = viewModel()
        val files = ExportFiles(pdf = ExportFileRecord("a.pdf", 1, "/f/a.pdf"))
        // Only a completed job with files yields them; queued and running both give null, meaning
        // keep polling, even when a running job already lists files.
        assertEquals(files, vm.exportJobFiles(ExportBundleResponse(exportStatus = "completed", files = files)))
        assertNull(vm.exportJobFiles(ExportBundleResponse(exportStatus = "queued")))
        assertNull(vm.exportJobFiles(ExportBundleResponse(exportStatus = "running", files = files)))
        // A failed job's error text becomes the exception message unchanged.
        assertEquals("排版服务繁忙", failure { vm.exportJobFiles(ExportBundleResponse(exportStatus = "failed", error = "排版服务繁忙")) })
        // A completed job without files is an error rather than null, so polling ends there.
        assertEquals("导出已完成，但服务器没有返回文件。", failure { vm.exportJobFiles(ExportBundleResponse(exportStatus = "completed")) })
    }

    @Test
    fun pollingFinishesWhenTheJobCompletesAndTimesOutOtherwise() {
        server.seedReviews(listOf("张三"), listOf(Triple("batch-a", "我的妈妈", 0)))
        val submissionId = server.server.submissions.single().id
        val vm = viewModel()
        val repository = EssayApiRepository()
        // The stub finishes the job after three polls; with five attempts allowed, polling stops
        // at poll 3, as the poll count below checks.
        server.server.exportPollsToFinish = 3
        val done = runBlocking { vm.awaitExportFiles(repository.createEssayExportBundle(server.server.baseUrl, submissionId), attempts = 5, delayMs = 0) }
        assertTrue(done.pdf!!.fileName!!.endsWith(".pdf") && done.docx!!.fileName!!.endsWith(".docx"))
        assertEquals(3, server.server.exportJobs.last().polls)

        server.server.exportPollsToFinish = 100
        // The job needs 100 polls but only 2 attempts are allowed, so awaitExportFiles stops after
        // exactly 2 polls and throws a message starting with 导出超时.
        val message = failure { vm.awaitExportFiles(repository.createEssayExportBundle(server.server.baseUrl, submissionId), attempts = 2, delayMs = 0) }
        assertTrue(message, message.startsWith("导出超时"))
        assertEquals(2, server.server.exportJobs.last().polls)
    }

    @Test
    fun anEssayExportWithoutAFileGoesThroughAJobAndKeepsNameAndMimeType() {
        server.seedReviews(listOf("张三"), listOf(Triple("batch-a", "我的妈妈", 0)))
        server.server.exportPollsToFinish = 0
        val submissionId = server.server.submissions.single().id
        val vm = viewModel()
        // With no file record passed, downloadExportFile goes through an export job for the
        // submission and saves the result under cacheDir/exports.
        val docx = runBlocking { vm.downloadExportFile(context.cacheDir, "DOCX", null, submissionId, null) }
        assertEquals(DocxMime, docx.mimeType)
        assertEquals(File(context.cacheDir, "exports"), docx.file.parentFile)
        // The name ends with the essay title, the student name and a fixed report suffix, plus the
        // chosen format's extension.
        assertTrue(docx.file.name, docx.file.name.endsWith("-我的妈妈-张三-批改报告.docx"))
        // DOCX is a ZIP container, so a real file starts with the ASCII bytes PK; the PDF below
        // likewise starts with %PDF.
        assertEquals("PK", docx.file.readBytes().copyOfRange(0, 2).toString(Charsets.US_ASCII))
        val pdf = runBlocking { vm.downloadExportFile(context.cacheDir, "PDF", null, submissionId, null) }
        assertEquals("application/pdf", pdf.mimeType)
        assertTrue(pdf.file.readText(Charsets.US_ASCII).startsWith("%PDF"))
        // With neither a file nor a submission id there is nothing to export, and the message
        // names the requested format.
        assertEquals("当前没有可导出的 PDF 文件。", failure { vm.downloadExportFile(context.cacheDir, "PDF", null, null, null) })
    }

    @Test
    fun historyFiltersMatchNameOrNumberEssaysAndReview() {
        // Builds a submission in which only the human-review flag and the status vary.
        fun submission(needsReview: Boolean, status: String = "review_done") = SubmissionRecord(
            id = "s", batchId = "b", studentId = "x", studentName = "x", status = status, pageCount = 1, sourceImageCount = 1,
            ocrConfidence = 0.9, reviewConfidence = 0.8, needsHumanReview = needsReview, createdAt = "", updatedAt = "",
        )
        val items = listOf(
            TeacherStudentHistorySummary("1", "张三", "S01", submissionCount = 2, latestSubmission = submission(false)),
            TeacherStudentHistorySummary("2", "李四", "s02", submissionCount = 1, latestSubmission = submission(true)),
            TeacherStudentHistorySummary("3", "王五", "S03", submissionCount = 1, latestSubmission = submission(false, "needs_review")),
            TeacherStudentHistorySummary("4", "张小明", null, submissionCount = 0),
        )
        fun ids(query: String, essays: Boolean = false, review: Boolean = false) =
            filterTeacherStudentHistory(items, query, essays, review).map { it.studentId }
        // The query is trimmed before matching; 张 finds 张三 and 张小明, and 张小明's null student code
        // and zero submissions do not exclude him.
        assertEquals(listOf("1", "4"), ids(" 张 "))
        // Student numbers match regardless of case: S02 finds the stored s02.
        assertEquals(listOf("2"), ids("S02"))
        // The essays flag drops students with no submissions, so 张小明 goes and only 张三 is left.
        assertEquals(listOf("1"), ids("张", essays = true))
        // The review flag keeps students whose latest submission needs human review or has status
        // needs_review, so ids 2 and 3.
        assertEquals(listOf("2", "3"), ids("", review = true))
        // An empty query with no flags keeps every student, in input order.
        assertEquals(items.map { it.studentId }, ids(""))
    }
}
