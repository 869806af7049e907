/*
 * Draws a PasswordVisibilityToggle for a student password field from a visibility value fixed at
 * construction, along with a handler built from the app state and both student visibility states.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState

internal class StudentPasswordVisibilityToggle(
    private val studentPasswordVisible: Boolean,
    private val state: AppUiState,
    private val studentRegisterPasswordVisible: MutableState<Boolean>,
    private val studentLoginPasswordVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The handler is created anew on each composition and is not wrapped in remember.
        PasswordVisibilityToggle(
            visible = studentPasswordVisible,
            onToggle = ReplicaLandingTogglePasswordVisibility(
                appState = state,
                studentRegisterPasswordVisibleState = studentRegisterPasswordVisible,
                studentLoginPasswordVisibleState = studentLoginPasswordVisible,
            ),
        )
    }
}
