/*
 * Callback that requests focus for the supplied student phone focus requester when invoked.
 */
package com.quadenix.teacher

import androidx.compose.ui.focus.FocusRequester

internal class ReplicaLandingPhoneFocusRequest(
    private val studentPhoneFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        studentPhoneFocusRequester.requestFocus()
    }
}
