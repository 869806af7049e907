/*
 * Clamps a percent to 0–100 and returns it as a fraction, so 150 gives 1.0.
 */
package com.quadenix.teacher

internal class ProgressFraction(
    private val progress: Int,
) : () -> Float {
    override fun invoke(): Float = progress.coerceIn(0, 100) / 100f
}
