package com.quadenix.teacher

/**
 * Click handler that always passes false as the replace flag, so new photos accumulate.
 */
internal class ReviewImageCaptureOffAction(
    private val onCapturePhoto: (Boolean) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onCapturePhoto(false)
    }
}
