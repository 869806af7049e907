/*
 * Three layout densities, each pairing a label with a scale; Standard's scale is 1.0.
 */
package com.quadenix.teacher.ui

enum class LayoutDensityPreference(
    val label: String,
    val scale: Float,
) {
    Compact("紧凑", 0.88f),
    Standard("标准", 1.0f),
    Comfortable("宽松", 1.12f),
}
