/*
 * Turns an image-picking callback into a no-argument action that always passes false.
 */
package com.quadenix.teacher

private class PickImagesFallbackAction(private val onPickImages: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        onPickImages(false)
    }
}
