/*
 * Forwards edited custom practice prompt text to the view model.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal fun UpdateCustomPromptTextAction(viewModel: MainViewModel): (String) -> Unit =
    { text -> viewModel.updateCustomPracticePromptText(text) }
