/*
 * Opens the system photo picker for practice images, limited to images only. Before that, it saves
 * whether the chosen pictures replace the current ones or add to them. The flag is shared Compose
 * state that the camera launch also writes.
 */
package com.quadenix.teacher

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

internal class PracticeGalleryLaunch(
    private val practiceGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val pendingPracticeImageReplace: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(replace: Boolean) {
        // Remember whether the picked images should replace the current ones.
        pendingPracticeImageReplace.value = replace
        // The launcher's result type is a list of URIs, so one pick can return several images.
        practiceGalleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
