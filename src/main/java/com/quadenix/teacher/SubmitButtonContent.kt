/*
 * Draws the inner content of the submit button: an 18 dp send icon that mirrors in right-to-left
 * layouts, a 6 dp spacer and a label chosen from isSubmitting.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubmitButtonContent(
    private val isSubmitting: Boolean
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.Send,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        // isSubmitting is fixed when the object is built, so the label only shows the in-progress
        // text when a new instance is created with true.
        Text(if (isSubmitting) "批改中" else "提交批改")
    }
}
