/*
 * Four font sizes, each pairing a label with a scale; the scales rise in declaration order.
 */
package com.quadenix.teacher.ui

enum class FontSizePreference(
    val label: String,
    val scale: Float,
) {
    Compact("小", 0.86f),
    Standard("标准", 0.94f),
    Large("大", 1.04f),
    ExtraLarge("特大", 1.14f),
}
