/*
 * Passes a tap on to the view model, which cancels the pending classroom switch.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class CancelPendingClassroomSwitchAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelPendingClassroomSwitch()
    }
}
