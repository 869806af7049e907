/*
 * A no-argument action that asks the callback to switch to the Forgot auth mode.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AuthMode

internal class ForgotAuthModeSelection(
    private val onStudentAuthModeChange: (AuthMode) -> Unit,
) : () -> Unit {
    override fun invoke() { onStudentAuthModeChange(AuthMode.Forgot) }
}
