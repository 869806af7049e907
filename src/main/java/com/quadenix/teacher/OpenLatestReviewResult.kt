/*
 * Handles a student selection by first writing the student id into shared Compose state and then
 * asking the view model to open that student's latest review essay.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

import com.quadenix.teacher.ui.MainViewModel

internal class OpenLatestReviewResult(
    private val viewModel: MainViewModel,
    private val reviewResultStudentId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(studentId: String) {
        reviewResultStudentId.value = studentId
        viewModel.openLatestReviewEssayForStudent(studentId)
    }
}
