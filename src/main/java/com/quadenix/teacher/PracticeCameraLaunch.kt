/*
 * Starts the camera path for practice images. It records whether the photo should replace the
 * current images, then asks for camera permission.
 */
package com.quadenix.teacher

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class PracticeCameraLaunch(
    private val requestPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingPracticeImageReplace: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(replace: Boolean) {
        // This is set before the launch, so the shared flag already holds the caller's choice when
        // the permission result comes back.
        pendingPracticeImageReplace.value = replace
        requestPracticeCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
