/*
 * Each call returns a new Compose boolean state starting false; calls share no state.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object HistorySectionOnlyCurrentStudentState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
