/*
 * Closes the student settings dialog by clearing its shared flag and then asks the view model to
 * log out. It works as a no-argument callback.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.MainViewModel

internal class CloseStudentSettingsAndLogout(
    private val viewModel: MainViewModel,
    private val showStudentSettingsDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStudentSettingsDialogState.value = false
        viewModel.logout()
    }
}
