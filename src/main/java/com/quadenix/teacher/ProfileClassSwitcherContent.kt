/*
 * Renders a profile panel as a composable lambda object: heading text, a horizontal row of class
 * chips for switching the active class, then the schedule score summaries for that class. Every
 * value it shows comes in through the constructor, and its only output is onLoadClassroom, called
 * with the tapped classroom's id. The class switcher shows a progress bar while loading, chips
 * when classrooms exist, or else a hint. The summaries section draws one card per summary and then
 * repeats the status message as a hint.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quadenix.teacher.ui.AppUiState

internal class ProfileClassSwitcherContent(
    private val isClassroomSwitcherLoading: Boolean,
    private val state: AppUiState,
    private val activeClassLabel: String,
    private val activeClassId: String,
    private val onLoadClassroom: (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("个人中心", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text("这里按当前班级展示全部批改日程分数，最新日程在最上面。", color = BrandMuted, style = MaterialTheme.typography.bodyMedium)
            Text("班级切换", color = BrandInk, fontWeight = FontWeight.SemiBold)
            // Loading takes precedence, so the chips stay hidden while isClassroomSwitcherLoading
            // is true even if classroomList already has entries.
            if (isClassroomSwitcherLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else if (state.classroomList.isNotEmpty()) {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    items(
                        items = state.classroomList,
                        key = { classroom -> classroom.id },
                    ) { classroom ->
                        FilterChip(
                            selected = classroom.id == activeClassId,
                            onClick = { onLoadClassroom(classroom.id) },
                            label = {
                                ClassroomChipLabel(classroom)
                            },
                            enabled = !state.isLoadingClassrooms && !state.isSavingClassroom,
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = BrandSelectedSurface,
                                selectedLabelColor = BrandPrimary,
                            ),
                        )
                    }
                }
            } else {
                HintSurface("暂无已保存班级。")
            }
            // This bar does not hide the list below, so existing summaries stay visible while a
            // refresh runs.
            if (state.isLoadingScheduleScoreSummary) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The same message is shown in both branches: alone when there are no summaries, and
            // after the cards otherwise.
            if (state.scheduleScoreSummaries.isEmpty()) {
                HintSurface(state.scheduleScoreSummaryMessage)
            } else {
                Text(
                    text = activeClassLabel,
                    color = BrandMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Cards are composed eagerly inside the Column, not lazily, in the order the list
                // supplies them.
                state.scheduleScoreSummaries.forEach { summary ->
                    TeacherScheduleSummaryCard(summary)
                }
                HintSurface(state.scheduleScoreSummaryMessage)
            }
        }
    }
}
