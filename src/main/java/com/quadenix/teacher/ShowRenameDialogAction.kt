/*
 * Sets the shared rename-dialog flag to true; nothing here sets it back to false.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ShowRenameDialogAction(
    private val showRenameDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRenameDialogState.value = true
    }
}
