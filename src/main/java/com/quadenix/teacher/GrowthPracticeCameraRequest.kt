/*
 * Stores the growth-practice focus and replace flag in shared Compose state, then asks for the
 * camera permission, so both values are already set when the launcher's permission result comes
 * back.
 */
package com.quadenix.teacher

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class GrowthPracticeCameraRequest(private val requestGrowthPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>, private val pendingGrowthPracticeFocus: MutableState<String>, private val pendingGrowthPracticeImageReplace: MutableState<Boolean>) : (String, Boolean) -> Unit {
  override fun invoke(
    focus: String,
    replace: Boolean,
  ) {
    pendingGrowthPracticeFocus.value = focus
    pendingGrowthPracticeImageReplace.value = replace
    // Launching comes last so the pending values are in place before the result callback can run.
    requestGrowthPracticeCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
  }
}
