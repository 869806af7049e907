/*
 * Click handler that calls onPickFromGallery with false, the add case.
 */
package com.quadenix.teacher

internal class ReviewImageGalleryAddAction(
    private val onPickFromGallery: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        onPickFromGallery(false)
    }
}
