/*
 * Stores the growth-practice focus and replace flag in shared Compose state, then opens the system
 * photo picker. The picker shows images only, and its result, a single Uri or null, can be matched
 * to those pending values.
 */
package com.quadenix.teacher

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

internal class GrowthPracticeImageRequest(private val growthPracticeGalleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, private val pendingGrowthPracticeFocus: MutableState<String>, private val pendingGrowthPracticeImageReplace: MutableState<Boolean>) : (String, Boolean) -> Unit {
  override fun invoke(
    focus: String,
    replace: Boolean,
  ) {
    pendingGrowthPracticeFocus.value = focus
    pendingGrowthPracticeImageReplace.value = replace
    // ImageOnly hides videos from the picker, and a cancelled pick yields null.
    growthPracticeGalleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
  }
}
