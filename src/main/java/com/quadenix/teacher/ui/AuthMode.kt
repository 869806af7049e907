/*
 * Names three authentication modes: Login, Register and Forgot, in declaration order.
 */
package com.quadenix.teacher.ui

enum class AuthMode {
    Login,
    Register,
    Forgot,
}
