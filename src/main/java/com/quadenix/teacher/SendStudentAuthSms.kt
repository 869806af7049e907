/*
 * Callback that has the view model send the student auth SMS.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SendStudentAuthSms(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.sendStudentAuthSms()
    }
}
