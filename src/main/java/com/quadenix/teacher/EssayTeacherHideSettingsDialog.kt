package com.quadenix.teacher

import androidx.compose.runtime.MutableState

/**
 * Only closes the student settings dialog and leaves view model state unchanged.
 */
internal class EssayTeacherHideSettingsDialog(
    private val showStudentSettingsDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStudentSettingsDialogState.value = false
    }
}
