/*
 * Function object that passes an index and a new name to the view model's student name update.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class StudentNameUpdater(private val viewModel: MainViewModel) : (Int, String) -> Unit {
  override fun invoke(
    index: Int,
    name: String,
  ) {
    viewModel.updateStudentName(index, name)
  }
}
