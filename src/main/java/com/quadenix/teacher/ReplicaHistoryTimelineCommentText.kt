/*
 * Renders a history timeline entry's comment as full-width padded text, with fixed fallback text
 * when it is absent.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ReplicaHistoryTimelineCommentText(
    comment: String?,
) {
        // Only null gets the fallback; blank text renders as given.
        val commentText = comment ?: "点击查看这次作文的批改详情。"
        Text(commentText, modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp), color = BrandInk)
}
