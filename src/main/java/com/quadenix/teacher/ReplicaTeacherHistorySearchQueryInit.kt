/*
 * Returns a fresh observable String state starting empty, each call creating an independent
 * holder.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplicaTeacherHistorySearchQueryInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
