/*
 * A no-argument action that inverts the visibility flag it holds, named
 * teacherLoginPasswordVisible.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class TeacherResetPasswordToggle(
    private val teacherLoginPasswordVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { teacherLoginPasswordVisible.value = !teacherLoginPasswordVisible.value }
}
