/*
 * Renders a bold titleLarge heading as a lazy list item, placing studentName before a fixed label
 * for that student's essay images.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ReviewImageManagerTitle(
    private val studentName: String
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = "${studentName} 的作文图片",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
