/*
 * Forwards font scale and layout density scale, in that order, to the view model's display
 * settings update.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

private class DisplaySettingsHandler(
    private val viewModel: MainViewModel,
) : (Float, Float) -> Unit {
    override fun invoke(
        fontScale: Float,
        layoutDensityScale: Float,
    ) {
        viewModel.updateDisplaySettings(fontScale, layoutDensityScale)
    }
}
