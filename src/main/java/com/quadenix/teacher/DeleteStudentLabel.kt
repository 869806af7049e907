/*
 * Renders the delete-student label as text coloured danger ink when removal is allowed and muted
 * otherwise.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DeleteStudentLabel(val canRemove: Boolean)

@Composable
internal operator fun DeleteStudentLabel.invoke(scope: RowScope) {
    Text("删除学生", color = if (canRemove) BrandDangerInk else BrandMuted)
}
