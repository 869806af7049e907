/*
 * Draws the lazy-list item at an index as a history upload image card. It passes the pair's first
 * and second strings in that order.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ReviewImageCardItem(
    private val items: List<Pair<String, String>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        HistoryUploadImageCard(
            item.first,
            item.second,
        )
    }
}
