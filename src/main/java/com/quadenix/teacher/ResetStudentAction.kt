/*
 * Resets the review of the given student in the view model, then sets the shared reset student id
 * to null.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

import com.quadenix.teacher.ui.MainViewModel

internal class ResetStudentAction(
    private val viewModel: MainViewModel,
    private val studentId: String,
    private val resetStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewModel.resetStudentReview(studentId)
        resetStudentId.value = null
    }
}
