package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/**
 * Wraps syncStudentPaymentOrder as a no-argument callback bound to this view model.
 */
internal class SyncStudentPaymentOrderAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke(): Unit = viewModel.syncStudentPaymentOrder()
}
