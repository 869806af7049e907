/*
 * Wraps a string state so that calling the object with a name writes it straight into that state.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class StudentNameInput(studentNameState: MutableState<String>) {
    var studentName by studentNameState
}

internal operator fun StudentNameInput.invoke(name: String) {
    studentName = name
}
