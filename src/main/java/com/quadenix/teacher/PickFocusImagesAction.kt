/*
 * Adapts the image-picking callback into a no-argument action that passes the stored focus with
 * true.
 */
package com.quadenix.teacher

internal class PickFocusImagesAction(
    private val onPickImages: (String, Boolean) -> Unit,
    private val practiceFocus: String
) : () -> Unit {
    override fun invoke() {
        onPickImages(practiceFocus, true)
    }
}
