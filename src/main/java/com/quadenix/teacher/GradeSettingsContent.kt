/*
 * Renders the grade picker's body: a bold title, a muted explanatory line and a horizontally
 * scrolling row of filter chips, one for each grade option. The chip whose text equals
 * state.gradeLevel is highlighted in the brand primary color. Tapping any chip reports that grade
 * through onGradeLevelChange and then calls onDismiss, so making a choice also closes the picker.
 */
package com.quadenix.teacher

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.teacher.ui.AppUiState

/**
 * gradeOptions sets both the order and the text of the chips; state is only read for the current
 * selection and is never changed here.
 */
internal class GradeSettingsContent(
    private val gradeOptions: List<String>,
    private val state: AppUiState,
    private val onGradeLevelChange: (String) -> Unit,
    private val onDismiss: () -> Unit
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier
                .padding(horizontal = layoutDp(24), vertical = layoutDp(20)),
            verticalArrangement = Arrangement.spacedBy(layoutDp(12)),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "选择年级",
                color = BrandInk,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "年级会影响练习广场题库、AI批改题型和成长建议。",
                color = BrandMuted,
                style = MaterialTheme.typography.bodyMedium
            )
            // horizontalScroll lets the row grow wider than the screen when there are many grades,
            // instead of squeezing the chips.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Selection is by string equality, so duplicate entries would both look selected,
                // and a gradeLevel that matches no option leaves every chip unselected. The grade
                // change is reported before onDismiss runs.
                gradeOptions.forEach { grade ->
                    FilterChip(
                        selected = state.gradeLevel == grade,
                        onClick = {
                            onGradeLevelChange(grade)
                            onDismiss()
                        },
                        label = {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(grade, lineHeight = 16.sp)
                            }
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = BrandPrimary,
                            selectedLabelColor = Color.White
                        )
                    )
                }
            }
        }
    }
}
