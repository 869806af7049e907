/*
 * Draws the action row for a student review draft. The add-by-photo and add-from-gallery buttons
 * are always shown. Replace and clear buttons appear only once the draft holds images. Each add or
 * replace button wraps the matching capture or gallery callback in a small action object whose
 * fixed Boolean tells the callback whether to replace the current images (true) or add to them
 * (false). The row scrolls sideways, so all five buttons stay reachable when they are wider than
 * the screen.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.ui.StudentReviewDraftState

internal class ReviewImageManagerButtons(
    private val onCapturePhoto: (replace: Boolean) -> Unit,
    private val onPickFromGallery: (replace: Boolean) -> Unit,
    private val draft: StudentReviewDraftState,
    private val onClearImages: () -> Unit,
    private val onInjectDebugSample: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.Top
        ) {
            // remember keyed on the callback keeps one action instance across recompositions until
            // onCapturePhoto itself changes, so onClick stays the same object between frames.
            FilledTonalButton(
                onClick = remember(onCapturePhoto) { ReviewImageCaptureAddAction(onCapturePhoto) },
                content = { Text("拍照添加") }
            )
            OutlinedButton(
                onClick = remember(onPickFromGallery) { ReviewImageGalleryAddAction(onPickFromGallery) },
                content = { Text("相册添加") }
            )
            // Replacing or clearing needs existing images, so these three buttons render only when
            // draft.images is non-empty.
            if (draft.images.isNotEmpty()) {
                OutlinedButton(
                    onClick = remember(onCapturePhoto) { ReviewImageCaptureReplaceAction(onCapturePhoto) },
                    content = { Text("重拍替换") }
                )
                OutlinedButton(
                    onClick = remember(onPickFromGallery) { ReviewImageGalleryReplaceAction(onPickFromGallery) },
                    content = { Text("相册替换") }
                )
                // The clear callback is passed straight through, with no wrapper or remember,
                // since it takes no argument.
                TextButton(
                    onClick = onClearImages,
                    content = { Text("清空图片") }
                )
            }
        }
    }
}
