/*
 * Shows a bold label inside a Row scope. Its text switches to an in-progress message while the UI
 * state says an update check is running.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun RowScope.AppUpdateCheckLabel(
    state: AppUiState,
) {
        Text(
            text = if (state.isCheckingAppUpdate) "正在检查" else "检查更新",
            fontWeight = FontWeight.Bold,
        )
    }
