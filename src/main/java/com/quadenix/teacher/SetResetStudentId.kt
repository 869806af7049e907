/*
 * Writes the given student id into the shared resetStudentId state, overwriting any previous
 * value.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class SetResetStudentId(
    private val resetStudentId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(studentId: String) {
        resetStudentId.value = studentId
    }
}
