/*
 * Passes the new phone number and password straight to the view model to submit a student phone
 * change.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SubmitStudentPhoneAction(
    private val viewModel: MainViewModel
) : (String, String) -> Unit {
    override fun invoke(phone: String, password: String) {
        viewModel.submitStudentPhoneChange(phone, password)
    }
}
