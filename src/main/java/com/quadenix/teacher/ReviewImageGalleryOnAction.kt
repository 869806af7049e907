package com.quadenix.teacher

/**
 * Click handler that always passes true as the replace flag, overwriting the current images.
 */
internal class ReviewImageGalleryOnAction(
    private val onPickFromGallery: (Boolean) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onPickFromGallery(true)
    }
}
