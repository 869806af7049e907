/*
 * Holds the UI state and view model and renders them as a runtime status banner, whose probe
 * action calls the view model.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

internal class RuntimeStatusItem(
  val state: AppUiState,
  val viewModel: MainViewModel,
)

@Composable internal operator fun RuntimeStatusItem.invoke() {
  RuntimeStatusBanner(state = state, onProbeRuntime = { viewModel.probeRuntime() })
}
