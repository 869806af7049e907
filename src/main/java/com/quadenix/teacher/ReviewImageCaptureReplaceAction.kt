/*
 * Click handler that calls onCapturePhoto with true, the replace case.
 */
package com.quadenix.teacher

internal class ReviewImageCaptureReplaceAction(
    private val onCapturePhoto: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        onCapturePhoto(true)
    }
}
