/*
 * A no-argument action that inverts the teacher login password visibility flag.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class TeacherLoginPasswordToggle(
    private val teacherLoginPasswordVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { teacherLoginPasswordVisible.value = !teacherLoginPasswordVisible.value }
}
