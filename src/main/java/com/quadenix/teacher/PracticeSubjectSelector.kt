/*
 * Function object with no state that passes a chosen TeacherSubject straight to the view model's
 * practice subject selection.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.TeacherSubject

internal class PracticeSubjectSelector(private val viewModel: MainViewModel) : (TeacherSubject) -> Unit {
  override fun invoke(subject: TeacherSubject) {
    viewModel.selectPracticeSubject(subject)
  }
}
