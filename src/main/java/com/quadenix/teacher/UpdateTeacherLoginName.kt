/*
 * String callback, suitable for a text field's onValueChange, forwarding each new name to
 * updateTeacherLoginName.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateTeacherLoginName(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.updateTeacherLoginName(name)
    }
}
