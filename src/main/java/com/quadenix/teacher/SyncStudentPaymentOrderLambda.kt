package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/**
 * Wraps syncStudentPaymentOrder as a no-argument callback bound to this view model.
 */
internal class SyncStudentPaymentOrderLambda(
    private val viewModel: MainViewModel
) : Function0<Unit> {
    override fun invoke(): Unit = viewModel.syncStudentPaymentOrder()
}
