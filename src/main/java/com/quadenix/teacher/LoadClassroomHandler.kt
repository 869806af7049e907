/*
 * Forwards a classroom id to the view model's load request as a one-string callback.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class LoadClassroomHandler(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(classroomId: String) {
        viewModel.requestLoadClassroom(classroomId)
    }
}
