/*
 * Sets the shared review result student id to null, so that state names no student.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ClearReviewResultStudentIdAction(
    private val reviewResultStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        reviewResultStudentId.value = null
    }
}
