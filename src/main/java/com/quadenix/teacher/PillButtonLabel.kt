/*
 * Renders a fixed label as semibold text in the brand primary colour, serving as the content slot
 * of a row-based button.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class PillButtonLabel(
    private val label: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(label, color = BrandPrimary, fontWeight = FontWeight.SemiBold)
    }
}
