/*
 * When invoked, stores its captured index into deleteStudentIndex, replacing any earlier value; it
 * deletes nothing itself.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class DeleteStudentAt(
    private val index: Int,
    private val deleteStudentIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        deleteStudentIndex.value = index
    }
}
