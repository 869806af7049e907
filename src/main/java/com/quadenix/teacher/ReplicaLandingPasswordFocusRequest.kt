/*
 * Callback that moves focus to the given student password focus requester each time it runs.
 */
package com.quadenix.teacher

import androidx.compose.ui.focus.FocusRequester

internal class ReplicaLandingPasswordFocusRequest(
    private val studentPasswordFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        studentPasswordFocusRequester.requestFocus()
    }
}
