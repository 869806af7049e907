/*
 * A no-argument action that asks the callback to switch to the Register auth mode.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AuthMode

internal class RegisterAuthModeSelection(
    private val onStudentAuthModeChange: (AuthMode) -> Unit,
) : () -> Unit {
    override fun invoke() { onStudentAuthModeChange(AuthMode.Register) }
}
