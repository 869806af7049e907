package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/**
 * Forwards both float values, in order, to the view model's display settings update.
 */
private class DisplaySettingsHandler(
    private val viewModel: MainViewModel,
) : Function2<Float, Float, Unit> {
    override fun invoke(
        p1: Float,
        p2: Float,
    ) {
        viewModel.updateDisplaySettings(p1, p2)
    }
}
