/*
 * Validates the class editor's grade, name and class id, then passes them to a save callback. In
 * edit mode the id comes from the resolved id or the user-typed fallback. Otherwise it is built
 * from the grade and name. Any validation message goes to the shared message state and stops the
 * save.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

private class ReplicaClassEditorSaveAction(
    private val isEditMode: Boolean,
    private val resolvedEditClassId: String,
    private val onSaveClassroomMetadata: (String, String, String, Boolean) -> Unit,
    private val editableMissingClassIdState: MutableState<String>,
    private val gradeLevelState: MutableState<String>,
    private val classNameState: MutableState<String>,
    private val localMessageState: MutableState<String>,
    private val hasSubmittedMetadataSaveState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val classId = if (isEditMode) {
            resolvedEditClassId.ifBlank { editableMissingClassIdState.value }.trim()
        } else {
            buildReplicaClassId(
                gradeLevel = gradeLevelState.value,
                className = classNameState.value,
            ).trim()
        }
        val gradeLevel = gradeLevelState.value.trim()
        val className = classNameState.value.trim()

        // Checks run in the order grade, id, name, so only the first failure is reported; with
        // both grade and name blank, only the grade message is shown.
        val validationMessage = when {
            gradeLevel.isBlank() -> "请先填写年级。"
            classId.isBlank() -> if (isEditMode) "当前班级缺少班号，无法保存，请重新选择班级后再试。" else "当前班级标识生成失败，请检查年级和班级名称。"
            className.isBlank() -> "请先填写班级。"
            else -> ""
        }
        localMessageState.value = validationMessage
        if (localMessageState.value.isNotBlank()) {
            return
        }

        // A class being edited without an id falls back to the id typed in by the user
        val targetClassId = if (isEditMode && resolvedEditClassId.isNotBlank()) resolvedEditClassId else classId
        // Raised only after validation passes and before the callback runs.
        hasSubmittedMetadataSaveState.value = true
        onSaveClassroomMetadata(
            targetClassId,
            className,
            gradeLevel,
            !isEditMode,
        )
    }
}
