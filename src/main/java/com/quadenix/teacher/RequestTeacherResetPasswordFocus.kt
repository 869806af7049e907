/*
 * A no-argument action that requests focus through the FocusRequester it was given for the reset
 * password.
 */
package com.quadenix.teacher

import androidx.compose.ui.focus.FocusRequester

internal class RequestTeacherResetPasswordFocus(
    private val teacherPasswordFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() { teacherPasswordFocusRequester.requestFocus() }
}
