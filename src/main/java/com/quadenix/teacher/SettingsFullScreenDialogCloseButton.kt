/*
 * Wraps a dismiss callback as composable content that draws a close icon inside an IconButton.
 * Each tap calls onDismiss directly, with no state of its own.
 */
package com.quadenix.teacher

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SettingsFullScreenDialogCloseButton(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onDismiss,
        ) {
            Icon(Icons.Filled.Close, contentDescription = null)
        }
    }
}
