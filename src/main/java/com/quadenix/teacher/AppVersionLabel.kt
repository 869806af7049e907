/*
 * Wraps a fixed version string as a composable lambda. An instance can be passed wherever a
 * @Composable () -> Unit slot is expected, and it draws the string as a padded, semibold label in
 * the brand colour.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AppVersionLabel(
    private val versionLabel: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = versionLabel,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = BrandPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
