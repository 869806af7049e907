/*
 * Each call creates a new Compose mutable Boolean state starting at false, so no two callers share
 * one flag.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShowPreviewState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
