/*
 * A no-argument action that sets the shared subject dialog flag to true.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class OpenSubjectDialog(
    private val showSubjectDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showSubjectDialog.value = true }
}
