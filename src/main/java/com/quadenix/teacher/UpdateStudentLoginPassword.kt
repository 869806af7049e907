/*
 * String callback, suitable for a text field's onValueChange, forwarding each new password to
 * updateStudentLoginPassword.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateStudentLoginPassword(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.updateStudentLoginPassword(password)
    }
}
