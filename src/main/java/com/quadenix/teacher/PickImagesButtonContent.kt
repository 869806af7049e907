/*
 * Draws the inner content of the pick-images button: an 18 dp upload icon, a 6 dp spacer and a
 * label that depends on whether any images are already selected.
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
import com.quadenix.teacher.data.LocalImageSelection

internal class PickImagesButtonContent(
    private val images: List<LocalImageSelection>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Rounded.FileUpload,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        // An empty list shows the first-pick label, and any selection switches it to the
        // replacement label.
        Text(if (images.isEmpty()) "相册选择" else "替换")
    }
}
