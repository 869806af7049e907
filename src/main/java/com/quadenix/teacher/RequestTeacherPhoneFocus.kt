/*
 * A no-argument action that requests focus through the phone field's FocusRequester.
 */
package com.quadenix.teacher

import androidx.compose.ui.focus.FocusRequester

internal class RequestTeacherPhoneFocus(
    private val teacherPhoneFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() { teacherPhoneFocusRequester.requestFocus() }
}
