/*
 * Wraps a slider value callback so every reported value is clamped to valueRange; for example, 1.3
 * with range 0..1 reports 1.0. coerceIn throws if start exceeds endInclusive.
 */
package com.quadenix.teacher

internal class SettingsSliderValueChange(
    private val onValueChange: (Float) -> Unit,
    private val valueRange: ClosedFloatingPointRange<Float>,
) : (Float) -> Unit {
    override fun invoke(sliderValue: Float) {
        // Keep reported values inside the configured range.
        onValueChange(sliderValue.coerceIn(valueRange.start, valueRange.endInclusive))
    }
}
