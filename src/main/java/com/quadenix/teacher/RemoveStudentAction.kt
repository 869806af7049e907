/*
 * Callback that binds a fixed row index and forwards it to the parent's removal handler.
 */
package com.quadenix.teacher

/**
 * 处理删除操作，并通知父层。
 */
internal class RemoveStudentAction(
    private val onRemoveStudent: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onRemoveStudent(index)
    }
}
