/*
 * Renders the body of a dialog that creates or edits a classroom record. It shows a title row with
 * a close action, a scrollable row of grade chips, a class-id area that depends on the mode, a
 * class-name field, status messages, and cancel and save buttons. Every editable value lives in a
 * MutableState owned by the caller, so input handlers write straight into the caller's state.
 * Saving validates inside the button's click handler, and only on success sets
 * hasSubmittedMetadataSave and calls onSaveClassroomMetadata with the id, grade, trimmed name and
 * mode.
 */
package com.quadenix.teacher

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.School
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.ui.AppUiState

/**
 * In edit mode resolvedEditClassId is the record's id; when it is blank, the dialog switches to
 * the path that asks for a missing id.
 */
@Composable
internal fun ReplicaClassEditorDialogContent(
    dialogSubtitle: String,
    isEditMode: Boolean,
    resolvedEditClassId: String,
    editableMissingClassId: MutableState<String>,
    className: MutableState<String>,
    uiState: AppUiState,
    dialogTitle: String,
    onDismiss: () -> Unit,
    gradeOptions: List<String>,
    gradeLevel: MutableState<String>,
    localMessage: MutableState<String>,
    actionLabel: String,
    hasSubmittedMetadataSave: MutableState<Boolean>,
    onSaveClassroomMetadata: (String, String, String, Boolean) -> Unit
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(dialogTitle, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, "关闭", tint = BrandMuted)
            }
        }
        Text(dialogSubtitle, style = MaterialTheme.typography.bodySmall, color = BrandMuted)

        Text("年级", color = BrandMuted, style = MaterialTheme.typography.labelLarge)
        // Horizontal scrolling keeps a long list of grade options on one line instead of clipping
        // them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            gradeOptions.forEach { option ->
                val selected = gradeLevel.value == option
                FilterChip(
                    selected = selected,
                    onClick = { gradeLevel.value = option },
                    label = { Text(option) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = BrandPrimary,
                        selectedLabelColor = Color.White
                    )
                )
            }
        }

        // There are three cases: editing with a blank id shows an input for the missing id,
        // editing with an id shows it read-only, and creating shows only a hint with no id field.
        if (isEditMode) {
            if (resolvedEditClassId.isBlank()) {
                ReplicaInputField(
                    value = editableMissingClassId.value,
                    onValueChange = { editableMissingClassId.value = it },
                    label = "补录班号，例如：gao1-01 / class-001",
                    leadingIcon = Icons.Rounded.School
                )
                HintSurface("这个旧班级缺少班号，请先补录一次并保存，后面就不会再提示。")
            } else {
                SummaryRow("班号", resolvedEditClassId)
                HintSurface("编辑时班号固定使用当前班级记录，不需要再次填写。")
            }
        } else {
            HintSurface("新增班级时不需要手填班号，系统会根据年级和班级名称自动生成内部标识。")
        }

        ReplicaInputField(
            value = className.value,
            onValueChange = { className.value = it },
            label = "班级，例如：1班 / 3班",
            leadingIcon = Icons.Rounded.Groups
        )

        // The local validation message and the state's classroom message are checked separately,
        // so both can appear at the same time.
        if (localMessage.value.isNotBlank()) {
            HintSurface(localMessage.value)
        }
        if (uiState.classroomMessage.isNotBlank()) {
            HintSurface(uiState.classroomMessage)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.weight(1f)
            ) {
                Text("取消")
            }
            // Disabled while uiState.isSavingClassroom is true, which blocks a second submit while
            // a save is in progress.
            GradientPrimaryButton(
                text = actionLabel,
                enabled = !uiState.isSavingClassroom,
                modifier = Modifier.weight(1f),
                onClick = {
                    val trimmedClassName = className.value.trim()
                    // Legacy classes without an id use the id entered in the dialog
                    val finalClassId = if (isEditMode && resolvedEditClassId.isBlank()) {
                        // Trimmed so surrounding spaces are dropped, for example " gao1-01 "
                        // becomes "gao1-01".
                        editableMissingClassId.value.trim()
                    } else {
                        // In create mode resolvedEditClassId is passed unchanged, because the
                        // blank-id check below applies only in edit mode.
                        resolvedEditClassId
                    }
                    if (isEditMode && finalClassId.isBlank()) {
                        // The id check runs before the name check, so when both are blank only
                        // this message shows.
                        localMessage.value = "请先补录班号并保存，保存后就可以正常查看班级。"
                    } else if (trimmedClassName.isBlank()) {
                        localMessage.value = "请填写班级名称。"
                    } else {
                        // Clears any earlier validation message so it does not stay on screen
                        // after a valid submit.
                        localMessage.value = ""
                        // Set before the callback runs, so it is already true while
                        // onSaveClassroomMetadata executes.
                        hasSubmittedMetadataSave.value = true
                        // For example, editing id "class-001" with name " 3班 " calls the callback
                        // with "class-001", the selected grade, "3班" and true.
                        onSaveClassroomMetadata(
                            finalClassId,
                            gradeLevel.value,
                            trimmedClassName,
                            isEditMode
                        )
                    }
                }
            )
        }
    }
}
