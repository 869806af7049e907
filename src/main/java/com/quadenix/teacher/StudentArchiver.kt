/*
 * Function object that archives a student by id through the view model.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class StudentArchiver(private val viewModel: MainViewModel) : (String) -> Unit {
  override fun invoke(studentId: String) {
    viewModel.archiveStudent(studentId)
  }
}
