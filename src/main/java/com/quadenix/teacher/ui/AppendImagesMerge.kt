/*
 * Merges newly picked images into a student's draft and reports how many were actually added.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.LocalImageSelection

internal class AppendImagesMerge(
    private val items: List<LocalImageSelection>,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState {
        // Deduplicates by uriString and keeps first occurrences, so existing images stay first; 3
        // existing plus 2 picked, one of them repeated, gives 4.
        val mergedImages = (draft.images + items).distinctBy(LocalImageSelection::uriString)
        val addedCount = (mergedImages.size - draft.images.size).coerceAtLeast(0)
        return draft.copy(
            images = mergedImages,
            lastMessage = "本次添加 $addedCount 张作文图片，当前共 ${mergedImages.size} 张。",
        )
    }
}
