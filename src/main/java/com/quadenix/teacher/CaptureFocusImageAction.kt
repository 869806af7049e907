/*
 * Turns the capture callback into a no-argument action that always passes the stored focus with
 * true.
 */
package com.quadenix.teacher

internal class CaptureFocusImageAction(
    private val onCaptureImage: (String, Boolean) -> Unit,
    private val practiceFocus: String
) : () -> Unit {
    override fun invoke() {
        onCaptureImage(practiceFocus, true)
    }
}
