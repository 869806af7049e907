/*
 * Fills a lazy row with one preview card per selected image; each card's remove action hands that
 * image's URI string to onRemoveImage.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyListScope
import com.quadenix.teacher.data.LocalImageSelection

internal class ReplicaUploadPromptBoxRowContent(
    private val images: List<LocalImageSelection>,
    private val onRemoveImage: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Arguments are, in order, count, key, content type (always null here) and item content.
        // Two images with the same URI would give duplicate keys, which Compose lazy lists reject.
        lazyRow.items(
            images.size,
            // Each thumbnail is keyed by its image URI.
            { index -> images[index].uriString },
            { null },
            { index -> ImagePreviewCard(images[index]) { onRemoveImage(images[index].uriString) } }
        )
    }
}
