package com.quadenix.teacher

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.SchoolStage

/**
 * The grades a class can be in, primary through senior.
 */
internal val ReplicaClassGradeOptions = listOf(
    "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
    "七年级", "八年级", "九年级",
    "高一", "高二", "高三",
)

/**
 * The internal id of a new class: a hash of its grade and name plus the creation time, so two
 * classes with the same name still get different ids. A blank name gives a blank id.
 */
internal fun buildReplicaClassId(gradeLevel: String, className: String): String {
    if (className.isBlank()) return ""
    val seed = "${gradeLevel.trim()}|${className.trim()}"
    return "class-${Integer.toHexString(seed.hashCode())}-${System.currentTimeMillis().toString(36)}"
}

/**
 * The class editor in a dialog. Create starts empty on the teacher's stage; Edit starts from the
 * current class. The dialog closes once a save it sent has come back with a new class list, and
 * stays open with the message when the save failed.
 */
@Composable
internal fun ReplicaClassEditorDialog(
    state: AppUiState,
    mode: ClassEditorMode,
    onDismiss: () -> Unit,
    onSaveClassroomMetadata: (String, String, String, Boolean) -> Unit,
) {
    val isEditMode = mode == ClassEditorMode.Edit
    val editableMissingClassId = remember { mutableStateOf("") }
    val className = remember { mutableStateOf(if (isEditMode) state.className else "") }
    val gradeLevel = remember {
        val stageDefault = when (state.schoolStage) {
            SchoolStage.Primary -> "一年级"
            SchoolStage.Junior -> "七年级"
            SchoolStage.Senior -> "高一"
        }
        mutableStateOf(state.gradeLevel.takeIf { isEditMode || it in ReplicaClassGradeOptions } ?: stageDefault)
    }
    val localMessage = remember { ReplicaClassEditorLocalMessageState() }
    val hasSubmittedMetadataSave = remember { ReplicaClassEditorHasSubmittedState() }
    val classroomListAtSubmit = remember { mutableStateOf(state.classroomList) }
    LaunchedEffect(hasSubmittedMetadataSave.value, state.isSavingClassroom, state.classroomList) {
        if (hasSubmittedMetadataSave.value && !state.isSavingClassroom) {
            hasSubmittedMetadataSave.value = false
            if (state.classroomList !== classroomListAtSubmit.value) onDismiss()
        }
    }
    Dialog(onDismissRequest = onDismiss) {
        // Scrolls so the buttons stay reachable on a short screen.
        Surface(modifier = Modifier.verticalScroll(rememberScrollState()), shape = RoundedCornerShape(28.dp), color = Color.White) {
            ReplicaClassEditorDialogContent(
                dialogSubtitle = if (isEditMode) "修改当前班级的年级和名称，花名册保持不变。" else "新建一个班级，之后可以添加学生或导入名单。",
                isEditMode = isEditMode,
                resolvedEditClassId = if (isEditMode) state.selectedClassroomId ?: state.classId else "",
                editableMissingClassId = editableMissingClassId,
                className = className,
                uiState = state,
                dialogTitle = if (isEditMode) "班级设置" else "新建班级",
                onDismiss = onDismiss,
                gradeOptions = ReplicaClassGradeOptions,
                gradeLevel = gradeLevel,
                localMessage = localMessage,
                actionLabel = if (isEditMode) "保存班级" else "创建班级",
                hasSubmittedMetadataSave = hasSubmittedMetadataSave,
                onSaveClassroomMetadata = { classId, grade, name, editMode ->
                    classroomListAtSubmit.value = state.classroomList
                    onSaveClassroomMetadata(classId, grade, name, editMode)
                },
            )
        }
    }
}
