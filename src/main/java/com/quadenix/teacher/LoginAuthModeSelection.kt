/*
 * A no-argument action that asks the callback to switch to the Login auth mode.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AuthMode

internal class LoginAuthModeSelection(
    private val onStudentAuthModeChange: (AuthMode) -> Unit,
) : () -> Unit {
    override fun invoke() { onStudentAuthModeChange(AuthMode.Login) }
}
