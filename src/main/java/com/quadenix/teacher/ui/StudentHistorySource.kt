/*
 * Two student history sources, each paired with a fixed Chinese label.
 */
package com.quadenix.teacher.ui

enum class StudentHistorySource(val label: String) {
    Classwork("班级作业"),
    SelfPractice("自我提升")
}
