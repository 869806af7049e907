/*
 * Function object that opens the student settings dialog by setting its shared flag to true.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class StudentSettingsOpener(private val showStudentSettingsDialog: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    showStudentSettingsDialog.value = true
  }
}
