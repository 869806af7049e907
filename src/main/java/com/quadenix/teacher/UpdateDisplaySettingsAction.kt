/*
 * Forwards font scale and line spacing together to the view model as one display settings update.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateDisplaySettingsAction(
    private val viewModel: MainViewModel
) : (Float, Float) -> Unit {
    override fun invoke(fontScale: Float, lineSpacing: Float) {
        viewModel.updateDisplaySettings(fontScale, lineSpacing)
    }
}
