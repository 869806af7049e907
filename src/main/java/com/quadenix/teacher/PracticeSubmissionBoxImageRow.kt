/*
 * Adds one preview card per draft image to a lazy list and reports removals by the image's URI
 * string.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.quadenix.teacher.data.LocalImageSelection

internal class PracticeSubmissionBoxImageRow(
    private val draftImages: List<LocalImageSelection>,
    private val onRemoveImage: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Each item is keyed by its URI string, so URI strings must be unique within draftImages.
        scope.items(draftImages, key = LocalImageSelection::uriString) { selection ->
            ImagePreviewCard(
                image = selection,
                onRemove = { onRemoveImage(selection.uriString) }
            )
        }
    }
}
