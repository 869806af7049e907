/*
 * Each call returns a new observable role holder starting at Teacher, so the teacher entry shows
 * first.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.quadenix.teacher.ui.AppRole

internal object RoleLandingSectionSelectedRole : () -> MutableState<AppRole> {
    override fun invoke(): MutableState<AppRole> {
        return mutableStateOf(AppRole.Teacher)
    }
}
