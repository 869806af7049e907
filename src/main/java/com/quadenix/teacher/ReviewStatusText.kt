/*
 * Shows a status line as padded semibold text in the supplied colour, and prefers the score text
 * over the status label whenever a score is given.
 */
package com.quadenix.teacher

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import androidx.compose.foundation.layout.padding

internal class ReviewStatusText(
    private val scoreText: String?,
    private val statusLabel: String,
    private val statusInk: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only null falls back to statusLabel, so any non-null scoreText, even an empty one, is
        // shown in its place.
        Text(
            scoreText ?: statusLabel,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = statusInk,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
