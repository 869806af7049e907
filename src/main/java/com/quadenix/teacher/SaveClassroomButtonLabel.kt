package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState

private class SaveClassroomButtonLabel(
    private val state: AppUiState,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reads the AppUiState captured at construction. A newer state object needs a new label.
        Text(if (state.isSavingClassroom) "保存中" else "保存花名册")
    }
}
