/*
 * Sets the shared schedule mode state to "draft" whenever it is invoked.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ScheduleDraftModeAction(
    private val scheduleModeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scheduleModeState.value = "draft"
    }
}
