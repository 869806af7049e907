/*
 * Renders the current classroom as an always-active card in a lazy list item, using UI state as a
 * fallback and reloading the classroom when clicked.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.ui.AppUiState

internal class ClassroomScreenItem(
    private val currentClassroom: ClassroomRecord?,
    private val state: AppUiState,
    private val onLoadClassroom: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ReplicaClassCard(
            className = currentClassroom?.className ?: state.className,
            studentCount = state.students.size.takeIf { it > 0 } ?: currentClassroom?.studentCount ?: 0,
            active = true,
        ) {
            // The click does nothing when there is no current record or its id is null.
            currentClassroom?.id?.let(onLoadClassroom)
        }
    }
}
