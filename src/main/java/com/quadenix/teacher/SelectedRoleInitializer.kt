/*
 * Supplies a fresh observable role holder starting at AppRole.Teacher, a new one on each call.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.quadenix.teacher.ui.AppRole

internal object SelectedRoleInitializer : () -> MutableState<AppRole> {
    override fun invoke(): MutableState<AppRole> = mutableStateOf(AppRole.Teacher)
}
