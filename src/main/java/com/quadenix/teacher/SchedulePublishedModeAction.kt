/*
 * Sets the shared schedule mode state to "published" whenever it is invoked.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class SchedulePublishedModeAction(
    private val scheduleModeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scheduleModeState.value = "published"
    }
}
