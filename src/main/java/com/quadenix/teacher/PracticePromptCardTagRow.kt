/*
 * Adds items to a lazy row for one prompt: an optional difficulty label first, then one chip per
 * tag, in list order.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import com.quadenix.teacher.data.PracticePrompt

internal class PracticePromptCardTagRow(
    private val prompt: PracticePrompt
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // A null, empty or whitespace-only difficulty adds no item, so the row starts directly
        // with the tags.
        prompt.difficulty
            ?.takeIf(String::isNotBlank)
            ?.let { difficulty ->
                lazyRow.item {
                    DifficultyLabel(difficulty)
                }
            }
        lazyRow.items(prompt.tags) { tag ->
            AssistChip(
                onClick = PracticePromptTagClick,
                label = { TagLabel(tag) }
            )
        }
    }
}
