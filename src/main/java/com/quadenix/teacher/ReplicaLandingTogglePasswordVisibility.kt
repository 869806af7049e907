/*
 * Flips password visibility for whichever student auth form is active, using the register flag or
 * the login flag.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.AuthMode

internal class ReplicaLandingTogglePasswordVisibility(
    private val appState: AppUiState,
    private val studentRegisterPasswordVisibleState: MutableState<Boolean>,
    private val studentLoginPasswordVisibleState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Any mode other than Register toggles the login flag, so each form keeps its own
        // visibility.
        if (appState.studentAuthMode == AuthMode.Register) {
            studentRegisterPasswordVisibleState.value = !studentRegisterPasswordVisibleState.value
        } else {
            studentLoginPasswordVisibleState.value = !studentLoginPasswordVisibleState.value
        }
    }
}
