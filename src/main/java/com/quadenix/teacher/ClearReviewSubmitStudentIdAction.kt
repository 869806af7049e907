/*
 * Sets the shared review submit student id to null, so that state names no student.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ClearReviewSubmitStudentIdAction(
    private val reviewSubmitStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        reviewSubmitStudentId.value = null
    }
}
