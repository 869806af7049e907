/*
 * A no-argument action that moves input focus to the field bound to the held FocusRequester.
 */
package com.quadenix.teacher

import androidx.compose.ui.focus.FocusRequester

internal class RequestTeacherPasswordFocus(
    private val teacherPasswordFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() { teacherPasswordFocusRequester.requestFocus() }
}
