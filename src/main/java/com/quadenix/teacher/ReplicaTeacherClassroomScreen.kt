package com.quadenix.teacher

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.quadenix.teacher.ui.AppUiState

/**
 * Students shown on one roster page.
 */
internal const val RosterPageSize = 10

/**
 * One class as a card: its name and how many students it has; the active one is highlighted.
 */
@Composable
internal fun ReplicaClassCard(className: String, studentCount: Int, active: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        color = if (active) BrandSelectedSurface else Color.White,
        tonalElevation = 1.dp,
    ) {
        Column(modifier = Modifier.padding(14.dp).width(132.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(className.ifBlank { "未命名班级" }, color = if (active) BrandPrimary else BrandInk, fontWeight = FontWeight.SemiBold)
            Text("$studentCount 名学生", color = BrandMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The Classroom tab: the current class and the class list, the roster (paged, archived students
 * hidden unless asked for) with its edits, import and save, and the tab's dialogs.
 */
@Composable
internal fun LazyItemScope.ReplicaTeacherClassroomScreen(
    state: AppUiState,
    onPickRosterFile: () -> Unit,
    onPickRosterCamera: () -> Unit,
    onPickRosterGallery: () -> Unit,
    onSaveClassRoster: () -> Unit,
    onSaveMetadata: (String, String, String, Boolean) -> Unit,
    onLoadClass: (String) -> Unit,
    onAddStudent: (name: String, code: String) -> Unit,
    onDeleteStudent: (Int) -> Unit,
    onSaveStudentCode: (Int, String) -> Unit,
    onRenameStudent: (Int, String) -> Unit,
    onArchiveStudent: (String) -> Unit,
    onToggleShowArchived: () -> Unit,
    onConfirmOcrPreview: () -> Unit,
    onDismissOcrPreview: () -> Unit,
) {
    val showAddClassDialog = remember { ReplicaTeacherClassroomShowAddClassDialogInit() }
    val showAddStudentDialog = remember { ReplicaTeacherClassroomShowAddStudentDialogInit() }
    val showImportDialog = remember { ReplicaTeacherClassroomShowImportDialogInit() }
    val showRosterActionsPanel = remember { ReplicaTeacherClassroomShowRosterActionsPanelInit() }
    val editingStudentIndex = remember { ReplicaTeacherClassroomEditingStudentIndexInit() }
    val deleteStudentIndex = remember { ReplicaTeacherClassroomDeleteStudentIndexInit() }
    val rosterPageIndex = remember { ReplicaTeacherClassroomRosterPageIndexInit() }

    // Indexes stay those of state.students, which the view model's edits take.
    val visibleStudents = state.students.withIndex().filter { state.showArchivedStudents || it.value.status != "archived" }
    val rosterTotalPages = ((visibleStudents.size + RosterPageSize - 1) / RosterPageSize).coerceAtLeast(1)
    LaunchedEffect(rosterTotalPages) {
        if (rosterPageIndex.value > rosterTotalPages - 1) rosterPageIndex.value = rosterTotalPages - 1
    }
    val pageIndex = rosterPageIndex.value.coerceIn(0, rosterTotalPages - 1)
    val pageStudents = visibleStudents.drop(pageIndex * RosterPageSize).take(RosterPageSize)
    val currentClassroom = state.classroomList.firstOrNull { it.id == state.selectedClassroomId }

    Column(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("班级与花名册", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        if (state.isLoadingClassrooms) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        if (state.selectedClassroomId != null) {
            with(ClassroomScreenItem(currentClassroom, state, onLoadClass)) { invoke() }
        } else {
            HintSurface("还没有选择班级，先新建一个班级。")
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("全部班级（${state.classroomList.size}）", modifier = Modifier.weight(1f), color = BrandInk, fontWeight = FontWeight.SemiBold)
            TextButton(onClick = { showAddClassDialog.value = true }, enabled = !state.isSavingClassroom) { Text("新建班级") }
        }
        if (state.classroomList.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(count = state.classroomList.size, key = { ClassroomIdKey(state.classroomList[it]) }) { index ->
                    ClassroomItemContent(state.classroomList, state, onLoadClass, index)
                }
            }
        }
        if (state.classroomMessage.isNotBlank()) {
            HintSurface(state.classroomMessage)
        }

        Text("花名册（${visibleStudents.size}）", color = BrandInk, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = ToggleRosterActionsPanel(showRosterActionsPanel)) {
                RosterActionsButtonLabel(showRosterActionsPanel)
            }
            OutlinedButton(onClick = onToggleShowArchived) {
                ArchivedStudentsLabel(state).invoke()
            }
        }
        if (showRosterActionsPanel.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                FilledTonalButton(onClick = OpenAddStudentDialog(showAddStudentDialog)) { Text("手动添加") }
                FilledTonalButton(onClick = OpenImportDialog(showImportDialog)) { Text("导入名单") }
            }
        }
        if (pageStudents.isEmpty()) {
            HintSurface("暂无学生名单。")
        }
        pageStudents.forEach { (index, student) ->
            Surface(shape = RoundedCornerShape(16.dp), color = Color.White, tonalElevation = 1.dp) {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp)) {
                    val archived = student.status == "archived"
                    Text(
                        student.studentName + if (archived) "（已停用）" else "",
                        color = if (archived) BrandMuted else BrandInk,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text("学号：${student.studentCode ?: "未填写"}", color = BrandMuted, style = MaterialTheme.typography.bodySmall)
                    Row {
                        TextButton(onClick = EditStudentAt(index, editingStudentIndex)) { Text("编辑") }
                        TextButton(onClick = ToggleStudentArchive(onArchiveStudent, student)) { Text(if (archived) "恢复" else "停用") }
                        TextButton(onClick = DeleteStudentAt(index, deleteStudentIndex), enabled = !state.isSavingClassroom) {
                            DeleteStudentLabel(!state.isSavingClassroom).invoke(this)
                        }
                    }
                }
            }
        }
        if (rosterTotalPages > 1) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = PreviousRosterPage(rosterPageIndex), enabled = pageIndex > 0) { Text("上一页") }
                Text("第 ${pageIndex + 1} / $rosterTotalPages 页", modifier = Modifier.weight(1f), color = BrandMuted)
                TextButton(onClick = NextRosterPage(rosterTotalPages, rosterPageIndex), enabled = pageIndex < rosterTotalPages - 1) { Text("下一页") }
            }
        }
        if (state.isClassroomRosterDirty) {
            HintSurface("花名册有未保存的修改。")
        }
        FilledTonalButton(
            onClick = onSaveClassRoster,
            enabled = !state.isSavingClassroom && state.selectedClassroomId != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            SaveClassroomButtonLabel(state)
        }
    }

    if (showAddClassDialog.value) {
        ReplicaClassEditorDialog(state, ClassEditorMode.Create, onDismiss = { showAddClassDialog.value = false }, onSaveMetadata)
    }
    val editingIndex = editingStudentIndex.value
    if (showAddStudentDialog.value || editingIndex != null) {
        StudentEditorDialog(
            editing = editingIndex?.let { state.students.getOrNull(it) },
            onDismiss = {
                showAddStudentDialog.value = false
                editingStudentIndex.value = null
            },
            onSave = { code, name ->
                if (editingIndex != null) {
                    onRenameStudent(editingIndex, name)
                    onSaveStudentCode(editingIndex, code)
                } else {
                    onAddStudent(name, code)
                }
            },
        )
    }
    deleteStudentIndex.value?.let { index ->
        AlertDialog(
            onDismissRequest = { deleteStudentIndex.value = null },
            title = { Text("删除学生") },
            text = { Text("确定把「${state.students.getOrNull(index)?.studentName.orEmpty()}」从花名册中删除吗？保存花名册后生效。") },
            confirmButton = {
                TextButton(onClick = {
                    RemoveStudentAction(onDeleteStudent, index).invoke()
                    deleteStudentIndex.value = null
                }) { Text("确认删除", color = BrandDangerInk) }
            },
            dismissButton = { TextButton(onClick = { deleteStudentIndex.value = null }) { Text("取消") } },
        )
    }
    if (showImportDialog.value) {
        val pick: (() -> Unit) -> () -> Unit = { action -> { showImportDialog.value = false; action() } }
        AlertDialog(
            onDismissRequest = { showImportDialog.value = false },
            title = { Text("导入名单") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    ReplicaSheetOption("从文件导入", "文本或 CSV 名单，首行是表头（姓名 / name）", false, true, pick(onPickRosterFile))
                    ReplicaSheetOption("拍照识别", "拍下纸质名单，识别后先预览再导入", false, true, pick(onPickRosterCamera))
                    ReplicaSheetOption("从相册识别", "选择一张或多张名单照片", false, true, pick(onPickRosterGallery))
                }
            },
            confirmButton = { TextButton(onClick = { showImportDialog.value = false }) { Text("取消") } },
        )
    }
    if (state.isRosterOcrPreviewVisible) {
        Dialog(onDismissRequest = onDismissOcrPreview) {
            Surface(shape = RoundedCornerShape(28.dp), color = Color.White) {
                RosterOcrPreviewDialogContent(state, onDismissOcrPreview, onConfirmOcrPreview).invoke()
            }
        }
    }
}

/**
 * Add or edit one student: name and student number. Saving needs a name.
 */
@Composable
private fun StudentEditorDialog(
    editing: com.quadenix.teacher.data.StudentSubmissionDraft?,
    onDismiss: () -> Unit,
    onSave: (code: String, name: String) -> Unit,
) {
    val studentName: MutableState<String> = remember { mutableStateOf(editing?.studentName.orEmpty()) }
    val studentCode: MutableState<String> = remember { mutableStateOf(editing?.studentCode.orEmpty()) }
    val nameInput = StudentNameInput(studentName)
    val codeInput = StudentCodeInput(studentCode)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (editing == null) "添加学生" else "编辑学生") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                ReplicaInputField(value = studentName.value, onValueChange = { nameInput(it) }, label = "学生姓名", leadingIcon = Icons.Rounded.Person)
                ReplicaInputField(value = studentCode.value, onValueChange = { codeInput(it) }, label = "学号（选填）", leadingIcon = Icons.Rounded.Badge)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    StudentSaveAction(onSave, studentCode, studentName).invoke()
                    onDismiss()
                },
                enabled = studentName.value.isNotBlank(),
            ) { Text("保存学生") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
