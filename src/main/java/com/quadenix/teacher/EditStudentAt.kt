/*
 * When invoked, stores its captured index into editingStudentIndex, replacing any earlier value;
 * it edits nothing itself.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class EditStudentAt(
    private val index: Int,
    private val editingStudentIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        editingStudentIndex.value = index
    }
}
