/*
 * Supplies a new Compose text state on each invocation, so every caller gets its own holder.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplicaClassEditorLocalMessageState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
