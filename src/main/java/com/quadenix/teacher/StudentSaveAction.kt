/*
 * Invoking this reads the current code and name states and passes both, trimmed, to onSave.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

internal class StudentSaveAction(
    val onSave: (String, String) -> Unit,
    studentCodeState: MutableState<String>,
    studentNameState: MutableState<String>,
) {
    val studentCode by studentCodeState
    val studentName by studentNameState
}

internal operator fun StudentSaveAction.invoke() {
    // Code goes first, then name; for example, " A12 " arrives as "A12".
    onSave(studentCode.trim(), studentName.trim())
}
