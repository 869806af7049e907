/*
 * Robolectric tests of review-setting rules. They cover the default full score by subject, school
 * stage and primary grade, and the stage read from grade-level text. They also cover when
 * MainViewModel flags the assignment prompt for refresh, and how it builds per-student teacher
 * preferences.
 */
package com.quadenix.teacher.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quadenix.teacher.data.AssignmentContext
import com.quadenix.teacher.data.EssayApiRepository
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.LocalImageSelection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.quadenix.teacher.StubServerRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewSettingsRulesTest {
    @get:Rule val server = StubServerRule(running = false)

    @Test
    fun defaultFullScoreFollowsSubjectStageAndPrimaryGrade() {
        assertEquals("15", TeacherSubject.English.defaultReviewFullScore(SchoolStage.Primary))
        assertEquals("15", TeacherSubject.English.defaultReviewFullScore(SchoolStage.Junior))
        assertEquals("25", TeacherSubject.English.defaultReviewFullScore(SchoolStage.Senior))
        assertEquals("50", TeacherSubject.Chinese.defaultReviewFullScore(SchoolStage.Junior))
        // The grade only matters for primary: senior Chinese stays at 60 even when given a
        // second-grade label.
        assertEquals("60", TeacherSubject.Chinese.defaultReviewFullScore(SchoolStage.Senior, "二年级"))
        // First and second grade, in Chinese or English forms, lower primary Chinese to 20.
        listOf("一年级", "二年级", "小二", "grade 2", "G1").forEach {
            assertEquals(it, "20", TeacherSubject.Chinese.defaultReviewFullScore(SchoolStage.Primary, it))
        }
        // "grade 12" and "g10" still give 30, so a grade number that merely starts with 1 does not
        // count as first grade. Empty and null also give 30.
        listOf("三年级", "六年级", "grade 12", "g10", "", null).forEach {
            assertEquals("$it", "30", TeacherSubject.Chinese.defaultReviewFullScore(SchoolStage.Primary, it))
        }
    }

    @Test
    fun stageFromGradeChecksSeniorThenJuniorThenPrimaryElseKeepsTheFallback() {
        // The senior words win even though the fallback passed in is Primary.
        listOf("高一", "高中三年级", "Grade 11", "g12").forEach { assertEquals(it, SchoolStage.Senior, schoolStageFromGradeLevel(it, SchoolStage.Primary)) }
        listOf("初二", "八年级", "中考", "grade 9").forEach { assertEquals(it, SchoolStage.Junior, schoolStageFromGradeLevel(it, SchoolStage.Senior)) }
        listOf("小三", "五年级", "小学", "grade 4").forEach { assertEquals(it, SchoolStage.Primary, schoolStageFromGradeLevel(it, SchoolStage.Senior)) }
        // Text with no stage word keeps whatever fallback is passed in, and so does empty text on
        // the next line.
        assertEquals(SchoolStage.Junior, schoolStageFromGradeLevel("实验班", SchoolStage.Junior))
        assertEquals(SchoolStage.Senior, schoolStageFromGradeLevel("", SchoolStage.Senior))
    }

    @Test
    fun promptEditsAskForARefreshOnlyOnceAContextExists() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Clears the stored auth data so that LocalAuthStore starts from an empty preferences
        // file.
        context.getSharedPreferences("essay_review_auth", Context.MODE_PRIVATE).edit().clear().commit()
        val viewModel = MainViewModel(EssayApiRepository(), LocalAuthStore(context))
        val image = LocalImageSelection("file:///a.jpg", "a.jpg", "image/jpeg", 3)

        // The title is the first non-blank line, trimmed: "\n  我的老师  \n…" gives "我的老师".
        viewModel.updateAssignmentPromptText("\n  我的老师  \n写一篇记叙文。")
        // The same selection added twice ends up as one prompt image.
        viewModel.addPromptImages(listOf(image, image))
        assertEquals("我的老师", viewModel.state.assignmentTitle)
        assertEquals(1, viewModel.state.promptImages.size)
        // With no assignment context yet, prompt edits raise no refresh flag.
        assertFalse(viewModel.state.assignmentPromptRequiresRefresh)

        // The state is set directly to stand for an assignment context that is already ready.
        viewModel.state = viewModel.state.copy(assignmentContext = AssignmentContext(status = "ready"))
        viewModel.updateNotes("注意书写")
        viewModel.updateFullScore("45")
        assertFalse(viewModel.state.assignmentPromptRequiresRefresh)
        // Notes and full-score edits left the flag off; removing a prompt image is what turns it
        // on.
        viewModel.removePromptImage(image.uriString)
        assertTrue(viewModel.state.assignmentPromptRequiresRefresh)

        // The teacher's suggestion for one student replaces the notes in that student's preferences.
        viewModel.state = viewModel.state.copy(studentReviewDrafts = mapOf("s1" to StudentReviewDraftState(teacherSuggestion = "多写细节")))
        // Student s1 has a draft suggestion, so it is used as the note; s2 below has no draft and
        // falls back to the notes typed earlier.
        assertEquals("多写细节", viewModel.currentTeacherPreferences("s1").teacherNote)
        assertEquals("注意书写", viewModel.currentTeacherPreferences("s2").teacherNote)
        // Without a student id, the preferences still carry the full score typed as "45", now as a
        // number.
        assertEquals(45, viewModel.currentTeacherPreferences().fullScore)
    }
}
