/*
 * Two subjects, each with a Chinese label; both have available set true.
 */
package com.quadenix.teacher.ui

enum class TeacherSubject(val label: String, val available: Boolean) {
    English("英语", true),
    Chinese("语文", true)
}
