/*
 * Shows the draft's lastMessage inside a HintSurface as a lazy list item; nothing else is read
 * from the draft.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.StudentReviewDraftState

internal class ReviewImageManagerLastMessage(
    private val draft: StudentReviewDraftState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        HintSurface(draft.lastMessage)
    }
}
