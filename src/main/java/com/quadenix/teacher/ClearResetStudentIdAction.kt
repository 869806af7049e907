/*
 * When invoked, sets the shared reset student id back to null, so it holds no student.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ClearResetStudentIdAction(
    private val resetStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        resetStudentId.value = null
    }
}
