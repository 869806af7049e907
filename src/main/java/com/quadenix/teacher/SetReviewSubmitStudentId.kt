/*
 * Stores the received student id in the shared reviewSubmitStudentId state, replacing whatever id
 * it held before.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class SetReviewSubmitStudentId(
    private val reviewSubmitStudentId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(studentId: String) {
        reviewSubmitStudentId.value = studentId
    }
}
