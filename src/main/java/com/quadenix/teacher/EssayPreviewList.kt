/*
 * Renders an essay preview as one scrolling column: a header with a dismiss action, a message
 * line, then a progress card while loading, then the essay detail with PDF and DOCX open actions
 * once a detail exists. The caller supplies all state and callbacks through the constructor, and
 * invoke must run inside a composition.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.ui.AppUiState

internal class EssayPreviewList(
    private val loading: Boolean,
    private val detail: EssayDetail?,
    private val title: String,
    private val onDismiss: () -> Unit,
    private val message: String,
    private val state: AppUiState,
    private val onOpenPdf: () -> Unit,
    private val onOpenDocx: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Height is capped at 760 dp, so a long essay scrolls within the list instead of making it
        // grow past that height.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 760.dp),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                EssayPreviewHeader(
                    title = title,
                    onDismiss = onDismiss,
                )
            }
            item {
                EssayPreviewMessage(message = message)
            }
            // The loading flag and detail are checked independently, so the progress card and the
            // detail can both show at once.
            if (loading) {
                item {
                    AppProgressDialogContent(
                        title = "正在加载文章",
                        message = "文章内容由服务器生成，请稍候。",
                        progress = null,
                    )
                }
            }
            // A null detail adds no item.
            detail?.let { essayDetail ->
                item {
                    EssayPreviewDetail(
                        state = state,
                        detail = essayDetail,
                        onOpenPdf = onOpenPdf,
                        onOpenDocx = onOpenDocx,
                    )
                }
            }
        }
    }
}
