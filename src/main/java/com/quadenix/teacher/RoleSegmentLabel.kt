/*
 * Draws a segment label as semibold text whose colour marks selection: brand primary when
 * selected, muted otherwise.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class RoleSegmentLabel(
    private val label: String,
    private val selected: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Only the colour follows the selected flag, and the weight stays the same, so a label
        // keeps its width when selection changes.
        Text(
            label,
            color = if (selected) BrandPrimary else BrandMuted,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
