/*
 * Fills a button's row with a 20dp upload icon, an 8dp gap and a text label chosen from the card's
 * state. The label is picked in a fixed order: selected is checked before trained, so a prompt
 * that is both shows the first label.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FileUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PracticePromptCardButtonContent(
    private val selected: Boolean,
    private val trained: Boolean
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Rounded.FileUpload,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = when {
                selected -> "正在训练"
                trained -> "再次训练"
                else -> "我要训练"
            }
        )
    }
}
