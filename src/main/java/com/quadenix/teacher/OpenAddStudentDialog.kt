/*
 * Sets showAddStudentDialog to true; calling again while it is already true changes nothing.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class OpenAddStudentDialog(
    private val showAddStudentDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddStudentDialog.value = true
    }
}
