/*
 * Click handler that calls onPickFromGallery with true, the replace case.
 */
package com.quadenix.teacher

internal class ReviewImageGalleryReplaceAction(
    private val onPickFromGallery: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        onPickFromGallery(true)
    }
}
