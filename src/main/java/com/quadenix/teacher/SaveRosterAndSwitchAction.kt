/*
 * Passes the tap to the view model, which saves the roster and then switches.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SaveRosterAndSwitchAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.saveRosterAndSwitch()
    }
}
