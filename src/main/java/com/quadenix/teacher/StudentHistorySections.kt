/*
 * Renders the student's History tab and the detail card of one self-practice attempt from
 * AppUiState, and reports every choice back through callbacks instead of changing state itself.
 * StudentHistorySection lists either classwork submissions or locally stored practice attempts,
 * depending on the selected source. It marks the row whose id matches the selected id. Tapping a
 * practice row passes its id to onOpenPracticeAttempt, and StudentPracticeAttemptDetailSection
 * then finds that attempt through selectedPracticeAttempt to show its status, review and export
 * buttons.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.data.LocalPracticeAttempt
import com.quadenix.teacher.data.ReviewResult
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.StudentHistorySource
import com.quadenix.teacher.ui.TeacherSubject

/** The self-practice attempt selected in the History tab, if it is still stored. */
internal fun selectedPracticeAttempt(state: AppUiState): LocalPracticeAttempt? =
    state.localPracticeAttempts.firstOrNull { it.id == state.selectedPracticeAttemptId }

/**
 * One tappable history row: the whole rounded surface is the click target, and only the background
 * tells a selected row apart.
 */
@Composable
private fun HistoryEntry(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) {
    Surface(shape = RoundedCornerShape(14.dp), color = if (selected) BrandSelectedSurface else Color.White, onClick = onClick) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Text(title, color = BrandInk, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun StudentHistorySection(
    state: AppUiState,
    onSubjectSelected: (TeacherSubject) -> Unit,
    onSourceSelected: (StudentHistorySource) -> Unit,
    onLoadHistory: () -> Unit,
    onOpenEssay: (String) -> Unit,
    onOpenPracticeAttempt: (String) -> Unit,
) {
    // Keyed on the source alone, so history loads on first display and again each time the source
    // chip changes; changing the subject chip does not trigger a reload from here.
    LaunchedEffect(state.studentHistorySource) { onLoadHistory() }
    PracticeCard {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("作文记录", modifier = Modifier.weight(1f), color = BrandInk, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // Disabled while a load is running, so the button cannot be tapped again until the
            // current load finishes.
            TextButton(onClick = onLoadHistory, enabled = !state.isLoadingStudentHistory) { Text("刷新") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TeacherSubject.entries.forEach { subject ->
                FilterChip(selected = subject == state.practiceSubject, onClick = { onSubjectSelected(subject) }, label = { Text(subject.label) })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StudentHistorySource.entries.forEach { source ->
                FilterChip(selected = source == state.studentHistorySource, onClick = { onSourceSelected(source) }, label = { Text(source.label) })
            }
        }
        Text(state.studentHistoryMessage, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
        if (state.studentHistorySource == StudentHistorySource.Classwork) {
            // Null subtitle parts are dropped before joining. A submission with no date and a
            // score of 92.0 reads just "92 分", and a missing title falls back to "班级作业".
            state.studentHistorySubmissions.forEach { submission ->
                HistoryEntry(
                    title = submission.assignmentTitle ?: "班级作业",
                    subtitle = listOfNotNull(submission.scheduleDate, submission.overallScore?.let { "${fmtScore(it)} 分" }).joinToString(" · "),
                    selected = submission.id == state.selectedStudentHistoryId,
                ) { onOpenEssay(submission.id) }
            }
        } else {
            // Each subtitle joins the non-null parts with " · ": category, status label, a score
            // when a review exists, and the first ten characters of createdAt. An attempt in
            // "failed" status with no review shows its category, "批改失败" and that prefix.
            state.localPracticeAttempts.forEach { attempt ->
                HistoryEntry(
                    title = attempt.promptTitle,
                    subtitle = listOfNotNull(
                        attempt.category,
                        practiceAttemptStatusLabel(attempt.status),
                        attempt.response?.reviewResult?.overallScore?.let { "${fmtScore(it)} 分" },
                        attempt.createdAt.take(10),
                    ).joinToString(" · "),
                    selected = attempt.id == state.selectedPracticeAttemptId,
                ) { onOpenPracticeAttempt(attempt.id) }
            }
        }
    }
}

@Composable
private fun ReviewResultBody(result: ReviewResult) {
    // A null overall score hides the total line, and null dimension scores print as "—", while the
    // overall comment always shows.
    result.overallScore?.let { Text("总分：${fmtScore(it)}", color = BrandPrimary, fontWeight = FontWeight.SemiBold) }
    Text(result.overallComment, color = BrandInk)
    result.dimensionScores.forEach { SummaryRow(it.dimension, it.score?.let(::fmtScore) ?: "—") }
    result.revisionSuggestions.forEach { Text("· $it", color = BrandInk, style = MaterialTheme.typography.bodySmall) }
}

@Composable
private fun ExportButtons(enabled: Boolean, onPdf: () -> Unit, onDocx: () -> Unit) {
    // Both buttons share one enabled flag, so PDF and DOCX export are available or unavailable
    // together.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onPdf, enabled = enabled) { Text("导出 PDF") }
        OutlinedButton(onClick = onDocx, enabled = enabled) { Text("导出 DOCX") }
    }
}

@Composable
internal fun StudentPracticeAttemptDetailSection(
    state: AppUiState,
    onDeliveryOpenPdf: () -> Unit,
    onDeliveryOpenDocx: () -> Unit,
) {
    // Draws nothing at all when no stored attempt matches the selected id.
    val attempt = selectedPracticeAttempt(state) ?: return
    PracticeCard {
        Text("自练详情", color = BrandInk, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text("《${attempt.promptTitle}》 · ${practiceAttemptStatusLabel(attempt.status)} · ${attempt.imageCount} 张图片", color = BrandInk)
        if (attempt.promptText.isNotBlank()) Text(attempt.promptText, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
        attempt.errorMessage?.let { Text(it, color = BrandDangerInk) }
        attempt.response?.reviewResult?.let { ReviewResultBody(it) }
        // Export needs generated files on the response and no export already being prepared; an
        // attempt whose response is null or has no files keeps both buttons disabled.
        ExportButtons(enabled = attempt.response?.files != null && !state.isPreparingExport, onPdf = onDeliveryOpenPdf, onDocx = onDeliveryOpenDocx)
        // The export message comes from shared state rather than from this attempt, so it shows
        // whatever the last export reported.
        if (state.exportOpenMessage.isNotBlank()) Text(state.exportOpenMessage, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
    }
}
