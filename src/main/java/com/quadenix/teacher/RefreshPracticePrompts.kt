/*
 * Turns the view model's practice prompt refresh into a no-argument callback for the practice
 * screen.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class RefreshPracticePrompts(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshPracticePrompts()
    }
}
