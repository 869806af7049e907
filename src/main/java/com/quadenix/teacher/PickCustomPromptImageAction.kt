/*
 * Builds a no-argument action that opens the system photo picker, limited to images, through a
 * launcher whose result is a list of URIs.
 */
package com.quadenix.teacher

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal fun PickCustomPromptImageAction(customPracticePromptGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>): () -> Unit =
    {
        customPracticePromptGalleryLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
