/*
 * Drops the image with a matching URI string from the draft and sets a message based on the
 * remaining list.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.LocalImageSelection

internal class RemoveImageUpdate(
    private val uriString: String,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState {
        // Every image with that URI is removed, and no match leaves the list unchanged.
        val nextImages = draft.images.filterNot { image: LocalImageSelection -> image.uriString == uriString }
        return draft.copy(
            images = nextImages,
            lastMessage = if (nextImages.isEmpty()) "当前没有待批改图片。" else "已移除 1 张图片。",
        )
    }
}
