package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to redeemStudentMembershipCode. Arity 0 and the signature must match the
 * no-argument method.
 */
private class RedeemStudentMembershipCodeRef(
    receiver: MainViewModel
) : FunctionReferenceImpl(
    0,
    receiver,
    MainViewModel::class.java,
    "redeemStudentMembershipCode",
    "redeemStudentMembershipCode()V",
    0
), () -> Unit {
    override fun invoke() {
        (receiver as MainViewModel).redeemStudentMembershipCode()
    }
}
