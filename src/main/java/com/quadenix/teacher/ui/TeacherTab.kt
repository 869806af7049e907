/*
 * Five teacher tab values, declared Classroom first and Profile last.
 */
package com.quadenix.teacher.ui

enum class TeacherTab {
    Classroom,
    Settings,
    Review,
    History,
    Profile
}
