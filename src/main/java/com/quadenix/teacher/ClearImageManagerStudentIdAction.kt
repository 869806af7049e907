/*
 * Sets the shared image manager student id to null, so it no longer names any student.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ClearImageManagerStudentIdAction(
    private val imageManagerStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        imageManagerStudentId.value = null
    }
}
