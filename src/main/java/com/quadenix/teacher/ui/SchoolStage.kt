/*
 * Three school stages, each pairing a label with a lowercase apiValue string.
 */
package com.quadenix.teacher.ui

enum class SchoolStage(
    val label: String,
    val apiValue: String,
) {
    Primary("小学", "primary"),
    Junior("初中", "junior"),
    Senior("高中", "senior"),
}
