/*
 * Builds an action that requests camera permission through the given launcher. What happens
 * afterwards is decided by that launcher's Boolean result handler.
 */
package com.quadenix.teacher

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun RequestCustomPromptCameraPermissionAction(requestCustomPracticePromptCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>): () -> Unit =
    {
        requestCustomPracticePromptCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
