/*
 * Draws the teacher reset password toggle from the MutableState it holds and flips that state when
 * the user taps it.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TeacherResetPasswordVisibilityToggle(
    private val teacherLoginPasswordVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading .value during composition makes this recompose after each flip, so the shown
        // state tracks the flag.
        PasswordVisibilityToggle(
            visible = teacherLoginPasswordVisible.value,
            onToggle = remember(teacherLoginPasswordVisible) {
                TeacherResetPasswordToggle(
                    teacherLoginPasswordVisible = teacherLoginPasswordVisible,
                )
            },
        )
    }
}
