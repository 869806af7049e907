/*
 * A no-argument action that inverts the teacher register password visibility flag.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class TeacherRegisterPasswordToggle(
    private val teacherRegisterPasswordVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { teacherRegisterPasswordVisible.value = !teacherRegisterPasswordVisible.value }
}
