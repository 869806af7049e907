package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/**
 * Every edit of the prompt text goes to the view model.
 */
private fun UpdateCustomPromptTextAction(viewModel: MainViewModel): (String) -> Unit =
    { text -> viewModel.updateCustomPracticePromptText(text) }
