/*
 * Wraps the launcher as a no-argument callback, so a screen can open the prompt photo picker
 * without holding the launcher itself.
 */
package com.quadenix.teacher

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/** Opens the image-only gallery picker for prompt photos. */
internal class PromptGalleryPicker(
    private val promptGalleryLauncher: ManagedActivityResultLauncher<
        PickVisualMediaRequest,
        List<Uri>,
        >,
) : () -> Unit {
    override fun invoke() {
        // Selected image URIs come back through the launcher's registered result callback, not
        // from this call.
        promptGalleryLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
        )
    }
}
