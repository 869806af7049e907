/*
 * Opens the system document picker for a roster file. It offers plain text, CSV and both Excel
 * spreadsheet MIME types, and the launcher returns one Uri or null.
 */
package com.quadenix.teacher

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class RosterFilePicker(private val rosterFileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) : () -> Unit {
  override fun invoke() {
    rosterFileLauncher.launch(
      arrayOf(
        "text/*",
        "text/comma-separated-values",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
      ),
    )
  }
}
