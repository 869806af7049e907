/*
 * Forwards a chosen practice category name to the view model. The review tab uses it for item
 * selection.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SelectPracticeCategory(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(category: String) {
        viewModel.selectPracticeCategory(category)
    }
}
