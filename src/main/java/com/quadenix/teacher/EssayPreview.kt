package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.ui.AppUiState
import java.util.Locale

// The pieces EssayPreviewList lays out: header, message, progress and the essay's review.

@Composable
internal fun EssayPreviewHeader(title: String, onDismiss: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, color = BrandInk)
        TextButton(onClick = onDismiss) { Text("关闭") }
    }
}

@Composable
internal fun EssayPreviewMessage(message: String) {
    if (message.isNotBlank()) Text(message, color = BrandMuted, style = MaterialTheme.typography.bodyMedium)
}

/**
 * A title, a message and a bar: determinate when progress is given, running otherwise.
 */
@Composable
internal fun AppProgressDialogContent(title: String, message: String, progress: (() -> Float)?) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, fontWeight = FontWeight.SemiBold, color = BrandInk)
        Text(message, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
        if (progress != null) {
            LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth())
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

private fun scoreLabel(value: Double?): String =
    value?.let { if (it % 1.0 == 0.0) it.toInt().toString() else String.format(Locale.US, "%.1f", it) } ?: "—"

/**
 * One reviewed essay: score and comment, dimension scores, issues, revision suggestions,
 * practice tasks, the recognised text and the PDF / DOCX reports.
 */
@Composable
internal fun EssayPreviewDetail(state: AppUiState, detail: EssayDetail, onOpenPdf: () -> Unit, onOpenDocx: () -> Unit) {
    val review = detail.reviewResult
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Surface(shape = RoundedCornerShape(16.dp), color = BrandSurfaceMuted, modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                val fullScore = state.selectedBatch?.fullScore?.let { " / $it" }.orEmpty()
                Text("总分 ${scoreLabel(review.overallScore)}$fullScore", fontWeight = FontWeight.Bold, color = BrandPrimary, style = MaterialTheme.typography.titleMedium)
                Text(review.overallComment, color = BrandInk)
                if (review.needsHumanReview) Text("建议老师复核", color = BrandDangerInk, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (review.dimensionScores.isNotEmpty()) {
            Text("分项得分", fontWeight = FontWeight.SemiBold, color = BrandInk)
            review.dimensionScores.forEach { SummaryRow(it.dimension, "${scoreLabel(it.score)} · ${it.comment}") }
        }
        if (review.issues.isNotEmpty()) {
            Text("问题", fontWeight = FontWeight.SemiBold, color = BrandInk)
            review.issues.forEach { issue ->
                Column {
                    Text("【${issue.category}】${issue.description}", color = BrandInk)
                    issue.span?.let { Text("原文：$it", color = BrandMuted, style = MaterialTheme.typography.bodySmall) }
                    issue.correction?.let { Text("改为：$it", color = BrandMuted, style = MaterialTheme.typography.bodySmall) }
                    Text(issue.suggestion, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        if (review.revisionSuggestions.isNotEmpty()) {
            Text("修改建议", fontWeight = FontWeight.SemiBold, color = BrandInk)
            review.revisionSuggestions.forEachIndexed { index, text -> Text("${index + 1}. $text", color = BrandInk) }
        }
        if (review.practiceTasks.isNotEmpty()) {
            Text("练习任务", fontWeight = FontWeight.SemiBold, color = BrandInk)
            review.practiceTasks.forEach { Text("· $it", color = BrandInk) }
        }
        review.modelParagraph?.takeIf { it.isNotBlank() }?.let {
            Text("范文片段", fontWeight = FontWeight.SemiBold, color = BrandInk)
            Text(it, color = BrandInk)
        }
        if (detail.cleanedText.isNotBlank()) {
            Text("识别文字", fontWeight = FontWeight.SemiBold, color = BrandInk)
            Text(detail.cleanedText, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilledTonalButton(onClick = onOpenPdf, enabled = detail.files?.pdf != null) { Text("打开 PDF") }
            OutlinedButton(onClick = onOpenDocx, enabled = detail.files?.docx != null) { Text("打开 DOCX") }
        }
    }
}
