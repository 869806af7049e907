/*
 * Row-scoped button label that picks one of two texts from state.isSavingClassroom and reads no
 * other state.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun RowScope.SaveClassroomButtonLabel(
    state: AppUiState,
) {
    // The label follows isSavingClassroom on each recomposition.
    Text(if (state.isSavingClassroom) "保存中" else "保存花名册")
}
