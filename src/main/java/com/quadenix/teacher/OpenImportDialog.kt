/*
 * Sets showImportDialog to true; calling again while it is already true changes nothing.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class OpenImportDialog(
    private val showImportDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showImportDialog.value = true
    }
}
