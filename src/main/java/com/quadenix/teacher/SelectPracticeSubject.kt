/*
 * Wraps the view model's practice subject selection as a callback that takes a TeacherSubject. The
 * class is private to this file.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.TeacherSubject

private class SelectPracticeSubject(
    private val viewModel: MainViewModel,
) : (TeacherSubject) -> Unit {
    override fun invoke(subject: TeacherSubject) {
        viewModel.selectPracticeSubject(subject)
    }
}
