/*
 * Draws the teacher login password toggle from a shared MutableState and flips that state when the
 * user taps it.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TeacherLoginPasswordVisibilityToggle(
    private val teacherLoginPasswordVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading .value during composition makes this recompose after each flip, so the icon
        // follows the flag.
        PasswordVisibilityToggle(
            visible = teacherLoginPasswordVisible.value,
            onToggle = remember(teacherLoginPasswordVisible) {
                TeacherLoginPasswordToggle(
                    teacherLoginPasswordVisible = teacherLoginPasswordVisible,
                )
            },
        )
    }
}
