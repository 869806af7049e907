/*
 * Single-argument callback that passes the chosen school stage straight to the view model's
 * selectSchoolStage.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.SchoolStage

internal class SelectSchoolStage(
    private val viewModel: MainViewModel,
) : (SchoolStage) -> Unit {
    override fun invoke(stage: SchoolStage) {
        viewModel.selectSchoolStage(stage)
    }
}
