/*
 * Each call returns a separate observable flag initialised to false, so visibility starts off.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object StudentRegisterPasswordVisibleInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
