/*
 * Draws the teacher register password toggle from a shared MutableState and flips that state when
 * the user taps it.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TeacherRegisterPasswordVisibilityToggle(
    private val teacherRegisterPasswordVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading .value during composition makes this recompose after each flip, so the shown
        // state tracks the flag.
        PasswordVisibilityToggle(
            visible = teacherRegisterPasswordVisible.value,
            onToggle = remember(teacherRegisterPasswordVisible) {
                TeacherRegisterPasswordToggle(
                    teacherRegisterPasswordVisible = teacherRegisterPasswordVisible,
                )
            },
        )
    }
}
