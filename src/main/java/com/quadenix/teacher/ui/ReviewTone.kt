/*
 * Three review tones, each carrying only a label string.
 */
package com.quadenix.teacher.ui

enum class ReviewTone(val label: String) {
    Normal("标准"),
    Strict("严格"),
    Lenient("宽松"),
}
