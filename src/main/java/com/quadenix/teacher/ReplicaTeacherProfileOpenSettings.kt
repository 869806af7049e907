/*
 * Sets the shared settings dialog flag to true when invoked; nothing here sets it back to false.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ReplicaTeacherProfileOpenSettings(
    private val showSettingsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSettingsDialog.value = true
    }
}
