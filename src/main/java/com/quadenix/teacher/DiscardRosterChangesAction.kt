/*
 * Passes the tap to the view model, which discards roster changes and switches.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class DiscardRosterChangesAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.discardRosterChangesAndSwitch()
    }
}
