/*
 * String callback, suitable for a text field's onValueChange, forwarding each new phone to
 * updateStudentLoginPhone.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateStudentLoginPhone(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(phone: String) {
        viewModel.updateStudentLoginPhone(phone)
    }
}
