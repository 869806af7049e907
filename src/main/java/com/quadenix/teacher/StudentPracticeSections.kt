/*
 * Builds the student's practice screens. One is the AI review workspace with its prompt bank,
 * custom prompt and essay submission; the other is the in-class writing exercise with its subject
 * list, draft and image viewer. Every composable reads AppUiState and reports actions through
 * callbacks; the only state changed here is the Photo/Manual toggle held in remembered local
 * state. The prompt bank is narrowed by practiceCategories and visiblePracticePrompts, which both
 * derive each prompt's category from the current subject and school stage. Picked images become
 * LocalImageSelection values through localImageSelectionOf, and result cards at the bottom of each
 * screen draw the review or feedback responses.
 */
package com.quadenix.teacher

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.data.ImageReviewResponse
import com.quadenix.teacher.data.LocalImageSelection
import com.quadenix.teacher.data.PracticePrompt
import com.quadenix.teacher.data.StudentPracticeTaskFeedbackResponse
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.TeacherSubject
import com.quadenix.teacher.ui.defaultPracticeCategory
import com.quadenix.teacher.ui.learningPointCostForSubject
import com.quadenix.teacher.ui.practicePromptCategoryForState
import com.quadenix.teacher.ui.practicePromptDisplayTitle
import com.quadenix.teacher.ui.studentMembershipDetail
import java.io.File

/** A picked or captured image as the app sends it: its name and size from the provider, else from the file. */
internal fun localImageSelectionOf(context: Context, uri: Uri): LocalImageSelection {
    // Name and size start unknown and are filled first from the content provider, then from the
    // file on disk, each only while still null.
    var name: String? = null
    var size: Long? = null
    // If the provider rejects the query or throws, both values stay null and the pick does not
    // fail.
    runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Column indexes follow the projection order: 0 is DISPLAY_NAME and 1 is SIZE.
                name = cursor.getString(0)
                // Checking isNull first keeps an unknown size as null rather than whatever getLong
                // returns for a missing value.
                size = if (cursor.isNull(1)) null else cursor.getLong(1)
            }
        }
    }
    // Only file-scheme Uris whose file still exists get this disk fallback; content Uris rely on
    // the provider alone.
    if (uri.scheme == "file") uri.path?.let { File(it) }?.takeIf { it.exists() }?.let { file ->
        name = name ?: file.name
        size = size ?: file.length()
    }
    // These are the last fallbacks: the Uri's last path segment (or an empty string) for the name,
    // and "image/jpeg" when the resolver reports no type. The size may still be null.
    return LocalImageSelection(uri.toString(), name ?: uri.lastPathSegment.orEmpty(), context.contentResolver.getType(uri) ?: "image/jpeg", size)
}

/** The category tabs of the loaded prompts, "全部" first. */
internal fun practiceCategories(state: AppUiState): List<String> =
    (listOf(defaultPracticeCategory(state.practiceSubject, state.schoolStage)) +
        state.practicePrompts.map { practicePromptCategoryForState(it, state.practiceSubject, state.schoolStage) }).distinct()

/**
 * When the default category is selected, every prompt passes; otherwise only prompts whose derived
 * category equals the selection do. For example, with prompts in categories A, B and A and tab B
 * selected, one prompt shows. The derivation matches practiceCategories, so each non-default tab
 * matches at least one prompt.
 */
internal fun visiblePracticePrompts(state: AppUiState): List<PracticePrompt> = state.practicePrompts.filter {
    state.selectedPracticeCategory == defaultPracticeCategory(state.practiceSubject, state.schoolStage) ||
        practicePromptCategoryForState(it, state.practiceSubject, state.schoolStage) == state.selectedPracticeCategory
}

/**
 * Shared card shell for both practice screens and the history section: full width, inset from the
 * edges, with its content stacked at 8 dp gaps.
 */
@Composable
internal fun PracticeCard(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp),
        shape = RoundedCornerShape(18.dp),
        color = BrandSurfaceMuted,
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

/**
 * Title and muted-text helpers keep card headings and hints styled alike across these screens.
 */
@Composable
private fun CardTitle(text: String) {
    Text(text, color = BrandInk, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun MutedText(text: String) {
    Text(text, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun StudentAiReviewSection(
    state: AppUiState,
    onSelectEssay: (String) -> Unit,
    onClearEssay: () -> Unit,
    onGeneratePracticePrompt: () -> Unit,
    onPickPracticePromptImageFromCamera: () -> Unit,
    onRemovePracticePromptImage: (String) -> Unit,
    onGeneratePracticeCustomPrompt: () -> Unit,
    onUsePracticeCustomPrompt: () -> Unit,
    onUpdatePracticeNote: (String) -> Unit,
    onPickPracticeImagesFromGallery: (Boolean) -> Unit,
    onPickPracticeImageFromCamera: (Boolean) -> Unit,
    onSelectPracticeItem: (String) -> Unit,
    onSubmit: () -> Unit,
    onRefresh: () -> Unit,
    onUpdateCustomPromptText: (String) -> Unit,
) {
    // The submission card and the result at the bottom both read this same draft.
    val draft = state.practiceDraft
    Column {
        PracticeCard {
            CardTitle("AI 点评 · ${state.practiceSubject.label}")
            MutedText(studentMembershipDetail(state.studentMembership))
            // The cost is looked up for the current subject, so switching subjects can change the
            // number shown.
            MutedText("每次批改消耗 ${learningPointCostForSubject(state.practiceSubject)} 个学习点。")
        }
        PracticeCard {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(modifier = Modifier.weight(1f)) { CardTitle("练习题库") }
                TextButton(onClick = onRefresh, enabled = !state.isLoadingPracticePrompts) { Text("刷新题库") }
            }
            MutedText(state.practicePromptMessage)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a category chip sends the category name through onSelectPracticeItem; a
                // chip is selected when it equals selectedPracticeCategory.
                items(practiceCategories(state)) { category ->
                    FilterChip(
                        selected = category == state.selectedPracticeCategory,
                        onClick = { onSelectPracticeItem(category) },
                        label = { Text(category) },
                    )
                }
            }
            // A prompt counts as trained when any stored local attempt carries its id; selection
            // is compared against selectedPracticePromptId.
            visiblePracticePrompts(state).forEach { prompt ->
                PracticePromptCard(
                    prompt = prompt,
                    selected = prompt.id == state.selectedPracticePromptId,
                    trained = state.localPracticeAttempts.any { it.promptId == prompt.id },
                    onSelectPrompt = onSelectEssay,
                )
            }
        }
        PracticeCard {
            CardTitle("自选题目")
            // The Photo/Manual mode lives only in remembered local state and starts at Photo. It
            // is lost when this section leaves composition, and switching mode does not clear the
            // text or images already held in AppUiState.
            var mode by remember { mutableStateOf(PromptInputMode.Photo) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = mode == PromptInputMode.Photo, onClick = { mode = PromptInputMode.Photo }, label = { Text("拍照识题") })
                FilterChip(selected = mode == PromptInputMode.Manual, onClick = { mode = PromptInputMode.Manual }, label = { Text("手动输入") })
            }
            when (mode) {
                PromptInputMode.Photo -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The album button calls onGeneratePracticePrompt, while the "识别题目" button
                        // below starts recognition through onGeneratePracticeCustomPrompt.
                        OutlinedButton(onClick = onGeneratePracticePrompt) { Text("相册选题图") }
                        OutlinedButton(onClick = onPickPracticePromptImageFromCamera) { Text("拍摄题目") }
                    }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The helper returns a builder that is applied to this LazyRow's scope, so
                        // its items become the row's children; removal goes to
                        // onRemovePracticePromptImage.
                        PracticeSubmissionBoxImageRow(state.customPracticePromptImages, onRemovePracticePromptImage)(this)
                    }
                }
                PromptInputMode.Manual -> OutlinedTextField(
                    value = state.customPracticePromptText,
                    onValueChange = onUpdateCustomPromptText,
                    label = { Text("题目文字") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            MutedText(state.customPracticePromptMessage)
            // A recognised assignment context, when present, shows its normalised title, plus its
            // task summary only if that is not blank.
            state.customPracticeAssignmentContext?.let { context ->
                Text("《${context.normalizedTitle}》", color = BrandInk, fontWeight = FontWeight.SemiBold)
                if (context.taskSummary.isNotBlank()) MutedText(context.taskSummary)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only recognition is guarded against repeats; "使用此题" stays enabled even while
                // recognition runs.
                OutlinedButton(onClick = onGeneratePracticeCustomPrompt, enabled = !state.isBuildingCustomPracticePrompt) {
                    Text(if (state.isBuildingCustomPracticePrompt) "识别中" else "识别题目")
                }
                OutlinedButton(onClick = onUsePracticeCustomPrompt) { Text("使用此题") }
            }
        }
        PracticeCard {
            CardTitle("提交作文")
            // The shown title falls back in order: the bank prompt with the selected id, then a
            // non-blank recognised title, then the first line of the trimmed custom text. With no
            // selected id nothing shows, so a custom prompt appears only once an id has been
            // selected.
            val selectedTitle = when (val id = state.selectedPracticePromptId) {
                null -> null
                else -> state.practicePrompts.firstOrNull { it.id == id }?.let(::practicePromptDisplayTitle)
                    ?: state.customPracticeAssignmentContext?.normalizedTitle?.ifBlank { null }
                    ?: state.customPracticePromptText.trim().lineSequence().firstOrNull()
            }
            if (selectedTitle != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(modifier = Modifier.weight(1f)) { Text("当前题目：$selectedTitle", color = BrandInk) }
                    TextButton(onClick = onClearEssay) { Text("取消选择") }
                }
            }
            MutedText(draft.message)
            if (draft.images.isNotEmpty()) {
                // Names are joined with "、"; two images named a.jpg and b.jpg read "已选 2
                // 张：a.jpg、b.jpg".
                Text("已选 ${draft.images.size} 张：${draft.images.joinToString("、") { it.displayName }}", color = BrandInk)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both pickers receive whether the draft already holds images, and both button
                // labels are built from the same list.
                OutlinedButton(onClick = { onPickPracticeImageFromCamera(draft.images.isNotEmpty()) }) { CaptureButtonContent(draft.images)(this) }
                OutlinedButton(onClick = { onPickPracticeImagesFromGallery(draft.images.isNotEmpty()) }) { PickImagesButtonContent(draft.images)(this) }
            }
            OutlinedTextField(
                value = draft.note,
                onValueChange = onUpdatePracticeNote,
                label = { Text("备注（可选）") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Disabled only while a review is submitting; this screen does not check for images or
            // a selected prompt before calling onSubmit.
            Button(onClick = onSubmit, enabled = !state.isSubmittingPracticeReview) {
                SubmitButtonContent(state.isSubmittingPracticeReview)(this)
            }
        }
        // The result card follows the last response kept on the draft, and PracticeReviewResult
        // draws nothing when that response has no review result.
        draft.lastResponse?.let { PracticeReviewResult(it) }
    }
}

@Composable
private fun PracticePromptCard(prompt: PracticePrompt, selected: Boolean, trained: Boolean, onSelectPrompt: (String) -> Unit) {
    Surface(shape = RoundedCornerShape(14.dp), color = if (selected) BrandSelectedSurface else androidx.compose.ui.graphics.Color.White) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The display title passes through PromptTitleTrimmer. The meta line joins category,
            // "满分 n" and the word-count hint, skipping nulls.
            Text(PromptTitleTrimmer(practicePromptDisplayTitle(prompt)), color = BrandInk, fontWeight = FontWeight.SemiBold)
            MutedText(listOfNotNull(prompt.category, prompt.fullScore?.let { "满分 $it" }, prompt.wordCountHint).joinToString(" · "))
            if (prompt.promptText.isNotBlank()) Text(prompt.promptText, color = BrandInk, style = MaterialTheme.typography.bodySmall)
            // The tag row is built only when there are tags or a non-blank difficulty.
            if (prompt.tags.isNotEmpty() || !prompt.difficulty.isNullOrBlank()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { PracticePromptCardTagRow(prompt)(this) }
            }
            // PromptSelectAction builds the click handler from the callback and the prompt, and
            // the button content depends on both selected and trained.
            OutlinedButton(onClick = PromptSelectAction(onSelectPrompt, prompt)) {
                PracticePromptCardButtonContent(selected, trained)(this)
            }
        }
    }
}

@Composable
private fun PracticeReviewResult(response: ImageReviewResponse) {
    // Nothing is drawn until the response carries a review result.
    val result = response.reviewResult ?: return
    PracticeCard {
        CardTitle("点评结果")
        result.overallScore?.let { Text("总分：${fmtScore(it)}", color = BrandPrimary, fontWeight = FontWeight.SemiBold) }
        Text(result.overallComment, color = BrandInk)
        result.dimensionScores.forEach { dimension ->
            SummaryRow(dimension.dimension, dimension.score?.let(::fmtScore) ?: "—")
        }
        if (result.revisionSuggestions.isNotEmpty()) {
            Text("修改建议", color = BrandInk, fontWeight = FontWeight.SemiBold)
            result.revisionSuggestions.forEach { Text("· $it", color = BrandInk, style = MaterialTheme.typography.bodySmall) }
        }
        // Each improvement priority shows only its focus. The model paragraph is skipped when null
        // or blank, and the point cost is skipped when the response has none.
        result.improvementPriorities.forEach { MutedText("重点：${it.focus}") }
        result.modelParagraph?.takeIf { it.isNotBlank() }?.let { MutedText("范文段落：$it") }
        response.learningPointCost?.let { MutedText("本次消耗 $it 个学习点。") }
    }
}

/**
 * Whole values drop the decimal part: 92.0 gives "92", while 88.5 gives "88.5" because 88.5 % 1.0
 * is 0.5.
 */
internal fun fmtScore(value: Double): String = if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()

@Composable
internal fun StudentPracticeSection(
    state: AppUiState,
    onSelectSubject: (TeacherSubject) -> Unit,
    onSaveSubject: () -> Unit,
    onUpdateSubject: (String) -> Unit,
    onRemoveSubject: (String) -> Unit,
    onCancelEdit: () -> Unit,
    onUpdateDraft: (String) -> Unit,
    onPickImages: (Boolean) -> Unit,
    onTakePhoto: (Boolean) -> Unit,
    onRemoveImage: (String) -> Unit,
    onSubmitResponse: () -> Unit,
    onViewImages: () -> Unit,
    onCloseImages: () -> Unit,
) {
    // The in-class screen reuses the practice draft's image list for its buttons, thumbnail row
    // and viewer.
    val images = state.practiceDraft.images
    Column {
        PracticeCard {
            CardTitle("随堂练笔")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TeacherSubject.entries.forEach { subject ->
                    FilterChip(selected = subject == state.practiceSubject, onClick = { onSelectSubject(subject) }, label = { Text(subject.label) })
                }
            }
            MutedText(state.practiceDraft.message)
            // Shows the first stored attempt under the "最近自练" label, with a score suffix such as "
            // · 85 分" only when a review score exists.
            state.localPracticeAttempts.firstOrNull()?.let { attempt ->
                val score = attempt.response?.reviewResult?.overallScore?.let { " · ${fmtScore(it)} 分" }.orEmpty()
                Text("最近自练：${attempt.promptTitle} · ${practiceAttemptStatusLabel(attempt.status)}$score", color = BrandInk)
            }
        }
        PracticeCard {
            CardTitle("练笔主题")
            OutlinedTextField(
                value = state.practiceEditingSubject,
                onValueChange = onUpdateSubject,
                label = { Text("主题") },
                leadingIcon = { Icon(Icons.Rounded.EditNote, contentDescription = null) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onSaveSubject, enabled = state.practiceEditingSubject.isNotBlank()) { Text("保存主题") }
                TextButton(onClick = onCancelEdit) { Text("取消") }
            }
            // The first entry of practiceSubjects is treated as the current subject, both in this
            // line and in the selected chip below.
            state.practiceSubjects.firstOrNull()?.let { Text("当前主题：$it", color = BrandInk) }
            Column {
                state.practiceSubjects.forEach { subject ->
                    Row {
                        // Tapping a chip calls onUpdateSubject, the same callback the text field
                        // uses, so it copies that subject into the editing field rather than
                        // saving it.
                        FilterChip(
                            selected = subject == state.practiceSubjects.first(),
                            onClick = { onUpdateSubject(subject) },
                            label = { Text(subject) },
                        )
                        // Removal passes the subject text itself to onRemoveSubject.
                        IconButton(onClick = { onRemoveSubject(subject) }) {
                            Icon(Icons.Rounded.Close, contentDescription = "删除主题 $subject")
                        }
                    }
                }
            }
        }
        PracticeCard {
            CardTitle("练笔内容")
            OutlinedTextField(
                value = state.practiceDraftText,
                onValueChange = onUpdateDraft,
                label = { Text("写下这次练笔") },
                modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { onTakePhoto(images.isNotEmpty()) }) { CaptureButtonContent(images)(this) }
                OutlinedButton(onClick = { onPickImages(images.isNotEmpty()) }) { PickImagesButtonContent(images)(this) }
                if (images.isNotEmpty()) TextButton(onClick = onViewImages) { Text("查看图片") }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PracticeSubmissionBoxImageRow(images, onRemoveImage)(this)
            }
            // This button is guarded by isSubmittingPracticeFeedback, a flag separate from the
            // review submission's, and its label switches to "提交中" while that flag is set.
            Button(onClick = onSubmitResponse, enabled = !state.isSubmittingPracticeFeedback) {
                Text(if (state.isSubmittingPracticeFeedback) "提交中" else "提交练笔")
            }
            MutedText(state.practiceFeedbackMessage)
        }
        state.lastPracticeFeedbackResponse?.let { PracticeFeedbackResult(it) }
    }
    // The viewer is an AlertDialog, so it sits outside the Column. It opens whenever the state
    // flag is set and shows the same images as the thumbnail row.
    if (state.isPracticeImageViewerOpen) PracticeImageViewer(images, onCloseImages)
}

/**
 * Status is trimmed and lowercased before matching, so " Running " reads "批改中"; any unlisted
 * value, including an empty one, falls through to "已完成".
 */
internal fun practiceAttemptStatusLabel(status: String): String = when (status.trim().lowercase()) {
    "submitted", "queued", "pending" -> "已提交"
    "grading", "running", "processing" -> "批改中"
    "failed", "error" -> "批改失败"
    else -> "已完成"
}

@Composable
private fun PracticeFeedbackResult(response: StudentPracticeTaskFeedbackResponse) {
    PracticeCard {
        // Only a qualityLevel exactly equal to "good" gives the passing title; any other value
        // gives "待改进".
        CardTitle(if (response.qualityLevel == "good") "练笔评价：达标" else "练笔评价：待改进")
        response.strengths.forEach { Text("✓ $it", color = BrandInk, style = MaterialTheme.typography.bodySmall) }
        response.problems.forEach { Text("· $it", color = BrandDangerInk, style = MaterialTheme.typography.bodySmall) }
        // The rewrite example and the next action are each drawn only when present.
        response.rewriteExample?.let { MutedText(it) }
        response.nextAction?.let { MutedText("下一步：$it") }
    }
}

@Composable
private fun PracticeImageViewer(images: List<LocalImageSelection>, onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("练笔图片（${images.size} 张）") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are keyed by uriString, so the list must not hold the same Uri twice. Each
                // bitmap is decoded once per Uri and kept across recompositions.
                items(images, key = LocalImageSelection::uriString) { image ->
                    val bitmap = remember(image.uriString) {
                        // A missing stream or a decode error yields null, and then only the image
                        // name is shown.
                        runCatching {
                            context.contentResolver.openInputStream(Uri.parse(image.uriString))?.use(BitmapFactory::decodeStream)
                        }.getOrNull()
                    }
                    if (bitmap != null) {
                        Image(bitmap.asImageBitmap(), contentDescription = image.displayName, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
                    }
                    MutedText(image.displayName)
                }
            }
        },
    )
}

/** The tag chips of a practice prompt card do nothing when tapped. */
internal val PracticePromptTagClick: () -> Unit = IgnorePracticePromptTagClick

@Composable
internal fun DifficultyLabel(difficulty: String) {
    // Known difficulty codes map to fixed labels; any other value is shown as given after "难度：".
    MutedText(when (difficulty) { "easy" -> "难度：基础"; "medium" -> "难度：提高"; "hard" -> "难度：挑战"; else -> "难度：$difficulty" })
}

@Composable
internal fun TagLabel(tag: String) {
    // Tags are shown with a leading "#" in the small label style.
    Text("#$tag", style = MaterialTheme.typography.labelSmall)
}
