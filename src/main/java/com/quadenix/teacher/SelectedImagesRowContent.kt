/*
 * Fills a lazy row with one removable preview card per selected image and passes that image's URI
 * string to the removal callback.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyListScope
import com.quadenix.teacher.ui.AppUiState

private class SelectedImagesRowContent(
    private val state: AppUiState,
    private val onRemoveImage: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val images = state.selectedImages
        lazyRow.items(
            count = images.size,
            key = { index -> images[index].uriString },
        ) { index ->
            val image = images[index]
            ImagePreviewCard(image) { onRemoveImage(image.uriString) }
        }
    }
}
