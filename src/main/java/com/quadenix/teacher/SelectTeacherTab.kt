/*
 * Single-argument callback that passes the chosen teacher tab straight to the view model's
 * selectTeacherTab.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.TeacherTab

internal class SelectTeacherTab(
    private val viewModel: MainViewModel,
) : (TeacherTab) -> Unit {
    override fun invoke(tab: TeacherTab) {
        viewModel.selectTeacherTab(tab)
    }
}
