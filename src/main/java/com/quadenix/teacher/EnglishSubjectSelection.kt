/*
 * Turns the English choice in the subject picker into a no-argument action that reports the
 * subject and closes the dialog.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.TeacherSubject

private class EnglishSubjectSelection(
    private val onTeacherSubjectChange: (TeacherSubject) -> Unit,
    private val showSubjectDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onTeacherSubjectChange(TeacherSubject.English)
        // The dialog flag is cleared only after the subject callback returns.
        showSubjectDialog.value = false
    }
}
