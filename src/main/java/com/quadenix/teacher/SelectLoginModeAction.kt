/*
 * Zero-argument action that reports a switch to login mode through the callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AuthMode

private class SelectLoginModeAction(
    private val onModeChange: (AuthMode) -> Unit,
) : () -> Unit {
    override fun invoke() = onModeChange(AuthMode.Login)
}
