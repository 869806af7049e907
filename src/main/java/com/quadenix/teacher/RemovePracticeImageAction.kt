/*
 * Wraps the view model's practice image removal as a callback taking a path.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

private fun RemovePracticeImageAction(viewModel: MainViewModel): (String) -> Unit =
    { path -> viewModel.removePracticeImage(path) }
