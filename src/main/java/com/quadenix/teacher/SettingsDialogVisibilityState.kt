/*
 * Returns a new Boolean state starting at false on every call, so it persists only if the caller
 * keeps it, e.g. via remember.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SettingsDialogVisibilityState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
