/*
 * Adapts the view model's practice subject selection into a callback taking a TeacherSubject.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.TeacherSubject

private fun SelectPracticeSubjectAction(viewModel: MainViewModel): (TeacherSubject) -> Unit =
    { subject -> viewModel.selectPracticeSubject(subject) }
