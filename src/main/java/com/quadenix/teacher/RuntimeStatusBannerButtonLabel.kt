/*
 * Labels the runtime status banner button from state, showing "探测中" while the runtime is loading
 * and "重新探测" otherwise.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun RowScope.RuntimeStatusBannerButtonLabel(
    state: AppUiState,
) {
    Text(if (state.isLoadingRuntime) "探测中" else "重新探测")
}
