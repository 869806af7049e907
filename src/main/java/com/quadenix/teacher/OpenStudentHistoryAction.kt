/*
 * Binds one student id at construction so the callback opens that student's history without
 * arguments.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class OpenStudentHistoryAction(
    private val viewModel: MainViewModel,
    private val studentId: String
) : () -> Unit {
    override fun invoke() {
        viewModel.openTeacherStudentHistory(studentId)
    }
}
