/*
 * Function object that asks the view model to probe the runtime.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class RuntimeProbe(private val viewModel: MainViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.probeRuntime()
  }
}
