/*
 * Wraps a fixed row index as a no-argument callback that marks that student as being edited.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

/**
 * 开始编辑指定索引的学生。
 */
internal class EditStudentAction(
    private val index: Int,
    private val editingStudentIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        editingStudentIndex.value = index
    }
}
