package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/**
 * Always passes true, so the load fits a no-argument callback.
 */
internal class RefreshStudentMembershipProducts(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke(): Unit = viewModel.loadStudentMembershipProducts(true)
}
