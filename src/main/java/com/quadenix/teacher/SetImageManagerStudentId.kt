/*
 * Stores the received student id in the shared imageManagerStudentId state, replacing any earlier
 * value so that composables reading it recompose.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class SetImageManagerStudentId(
    private val imageManagerStudentId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(studentId: String) {
        imageManagerStudentId.value = studentId
    }
}
