/*
 * Starts the camera runtime-permission request through a launcher registered by the caller, whose
 * own callback receives the Boolean grant result.
 */
package com.quadenix.teacher

import android.Manifest

import androidx.activity.compose.ManagedActivityResultLauncher

internal class PromptCameraPermissionRequest(
    private val requestPromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    override fun invoke() {
        requestPromptCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
