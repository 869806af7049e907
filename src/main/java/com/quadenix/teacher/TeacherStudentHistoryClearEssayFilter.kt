/*
 * Turns off the essay-only filter by writing false into the shared flag.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class TeacherStudentHistoryClearEssayFilter(
    private val onlyWithEssay: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onlyWithEssay.value = false
    }
}
