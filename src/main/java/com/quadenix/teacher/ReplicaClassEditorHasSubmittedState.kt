/*
 * Supplies a fresh Compose boolean state, starting false, each time this object is invoked.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplicaClassEditorHasSubmittedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
