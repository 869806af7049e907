/*
 * Wraps a string state so that calling the object with a code writes it straight into that state.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class StudentCodeInput(studentCodeState: MutableState<String>) {
    var studentCode by studentCodeState
}

internal operator fun StudentCodeInput.invoke(code: String) {
    studentCode = code
}
