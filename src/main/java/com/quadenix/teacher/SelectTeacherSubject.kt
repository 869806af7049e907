/*
 * Single-argument callback that passes the chosen teacher subject straight to the view model's
 * selectTeacherSubject.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.TeacherSubject

internal class SelectTeacherSubject(
    private val viewModel: MainViewModel,
) : (TeacherSubject) -> Unit {
    override fun invoke(subject: TeacherSubject) {
        viewModel.selectTeacherSubject(subject)
    }
}
