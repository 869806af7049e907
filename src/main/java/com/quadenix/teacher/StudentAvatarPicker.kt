/*
 * Opens the system photo picker, restricted to images, for choosing a student avatar. The launcher
 * gets at most one Uri, or null if the pick is cancelled.
 */
package com.quadenix.teacher

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class StudentAvatarPicker(private val studentAvatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) : () -> Unit {
  override fun invoke() {
    studentAvatarLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
  }
}
