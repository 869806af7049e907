/*
 * Click handler that calls onCapturePhoto with false, the add case.
 */
package com.quadenix.teacher

internal class ReviewImageCaptureAddAction(
    private val onCapturePhoto: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        onCapturePhoto(false)
    }
}
