/*
 * Zero-argument action that reports a switch to register mode through the callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AuthMode

private class SelectRegisterModeAction(
    private val onModeChange: (AuthMode) -> Unit,
) : () -> Unit {
    override fun invoke() = onModeChange(AuthMode.Register)
}
