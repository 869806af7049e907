/*
 * Implements a no-argument callback that only sets the grade-editor flag to true, never back to
 * false.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ShowGradeEditorAction(
    private val showGradeEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGradeEditor.value = true
    }
}
