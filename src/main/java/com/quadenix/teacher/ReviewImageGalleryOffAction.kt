package com.quadenix.teacher

/**
 * Click handler that always passes false as the replace flag, so gallery picks accumulate.
 */
internal class ReviewImageGalleryOffAction(
    private val onPickFromGallery: (Boolean) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onPickFromGallery(false)
    }
}
