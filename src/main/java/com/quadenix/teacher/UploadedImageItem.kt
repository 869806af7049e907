/*
 * Lazy-list item that shows the upload record at the given index as an image card, resolving its
 * URL against the API base.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.data.UploadFileRecord

@Composable
fun LazyItemScope.UploadedImageItem(index: Int, items: List<UploadFileRecord>, apiBase: String) {
    val record = items[index]
    HistoryUploadImageCard(
        resolveAbsoluteUrl(apiBase, record.url),
        record.fileName ?: "作文图片"
    )
}
