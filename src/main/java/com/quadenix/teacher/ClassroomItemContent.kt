/*
 * Renders the classroom at the given index as a card, marked selected when its id equals
 * state.selectedClassroomId.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun LazyItemScope.ClassroomItemContent(
    items: List<ClassroomRecord>,
    state: AppUiState,
    onLoadClassroom: (String) -> Unit,
    index: Int,
) {
    // Index must lie within items, or the list lookup throws.
    val record = items[index]
    // The click lambda is remembered per callback and record, so the card keeps one instance until
    // either changes; it passes record.id on.
    ReplicaClassCard(
        record.className,
        record.studentCount,
        record.id == state.selectedClassroomId,
        remember(onLoadClassroom, record) { { onLoadClassroom(record.id) } },
    )
}
