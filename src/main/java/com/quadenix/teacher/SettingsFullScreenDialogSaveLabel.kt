/*
 * Draws the settings dialog save label as bold titleMedium text, showing the caller's string
 * unchanged. As a RowScope extension, it can only be called inside a Row scope.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.SettingsFullScreenDialogSaveLabel(
    saveLabel: String,
) {
        Text(
            saveLabel,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }
