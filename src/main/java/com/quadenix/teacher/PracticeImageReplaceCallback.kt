/*
 * Builds a callback that stores whether the coming camera capture should replace a practice image,
 * then requests camera permission. The flag is set before launching, so it is in place when the
 * permission result arrives.
 */
package com.quadenix.teacher

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private fun PracticeImageReplaceCallback(
    requestPracticeCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingPracticeImageReplace: MutableState<Boolean>,
): (Boolean) -> Unit =
    { replace ->
        pendingPracticeImageReplace.value = replace
        requestPracticeCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
