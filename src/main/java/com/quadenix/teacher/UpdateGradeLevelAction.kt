/*
 * Forwards a selected grade level string unchanged to the view model's update method.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateGradeLevelAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(gradeLevel: String) {
        viewModel.updateGradeLevel(gradeLevel)
    }
}
