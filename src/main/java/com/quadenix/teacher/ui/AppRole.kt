/*
 * Lists the two app roles: Teacher and Student.
 */
package com.quadenix.teacher.ui

enum class AppRole {
    Teacher,
    Student,
}
