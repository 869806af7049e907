/*
 * Fills a lazy row with one filter chip per student, highlights the chip at the selected index,
 * and reports taps by list position.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import com.quadenix.teacher.ui.AppUiState

private class StudentChipsRowContent(
    private val state: AppUiState,
    private val onSelectStudent: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.items(state.students.size) { index ->
            val student = state.students[index]
            // Selection is matched by position, so an index of -1 or one past the end highlights
            // no chip.
            val selected = index == state.selectedStudentIndex
            // The label shows the name with the ID in parentheses, or a fixed placeholder when the
            // ID is blank.
            FilterChip(
                selected = selected,
                onClick = { onSelectStudent(index) },
                label = {
                    Text(
                        "${student.studentName} (${student.studentId.ifBlank { "自动生成" }})",
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = BrandPrimary,
                    selectedLabelColor = Color.White,
                ),
            )
        }
    }
}
