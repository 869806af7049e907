/*
 * Turns a callback that takes a Boolean into a no-argument action that always passes false.
 */
package com.quadenix.teacher

private class CaptureImageAction(private val onCaptureImage: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        onCaptureImage(false)
    }
}
