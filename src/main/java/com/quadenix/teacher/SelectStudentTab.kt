/*
 * Single-argument callback that passes the chosen student tab straight to the view model's
 * selectStudentTab.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentTab

internal class SelectStudentTab(
    private val viewModel: MainViewModel,
) : (StudentTab) -> Unit {
    override fun invoke(tab: StudentTab) {
        viewModel.selectStudentTab(tab)
    }
}
