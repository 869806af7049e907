/*
 * Composable function object whose Text shows one of two labels, chosen by
 * state.showArchivedStudents each time it is invoked.
 */
package com.quadenix.teacher

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState

internal class ArchivedStudentsLabel(
    private val state: AppUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (state.showArchivedStudents) "隐藏已停用" else "显示已停用")
    }
}
