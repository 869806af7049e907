package com.quadenix.teacher

/**
 * Click handler that always passes true as the replace flag, overwriting the current images.
 */
internal class ReviewImageCaptureOnAction(
    private val onCapturePhoto: (Boolean) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onCapturePhoto(true)
    }
}
