/*
 * A no-argument action that requests focus through the FocusRequester it was given for the
 * register password.
 */
package com.quadenix.teacher

import androidx.compose.ui.focus.FocusRequester

internal class RequestTeacherRegisterPasswordFocus(
    private val teacherPasswordFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() { teacherPasswordFocusRequester.requestFocus() }
}
