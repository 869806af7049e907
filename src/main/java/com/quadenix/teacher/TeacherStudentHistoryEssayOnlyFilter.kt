/*
 * Turns on the essay-only filter by writing true into the shared flag.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class TeacherStudentHistoryEssayOnlyFilter(
    private val onlyWithEssay: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onlyWithEssay.value = true
    }
}
