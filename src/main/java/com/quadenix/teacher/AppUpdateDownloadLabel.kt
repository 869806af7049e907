/*
 * Renders the bold label for the download button. While the UI state flags a download, it shows
 * in-progress text; otherwise it shows the confirm-download-and-install prompt.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun RowScope.AppUpdateDownloadLabel(
    state: AppUiState,
) {
        Text(
            text = if (state.isDownloadingAppUpdate) "正在下载" else "确定下载并安装",
            fontWeight = FontWeight.Bold,
        )
    }
