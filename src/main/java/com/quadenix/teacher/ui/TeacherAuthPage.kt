/*
 * Three teacher auth page values: Login, Register and Forgot.
 */
package com.quadenix.teacher.ui

enum class TeacherAuthPage {
    Login,
    Register,
    Forgot
}
