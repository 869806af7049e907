package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to updateStudentRedeemCode. Arity 1 and the signature string must match its
 * single String parameter.
 */
private class UpdateStudentRedeemCodeRef(
    receiver: MainViewModel
) : FunctionReferenceImpl(
    1,
    receiver,
    MainViewModel::class.java,
    "updateStudentRedeemCode",
    "updateStudentRedeemCode(Ljava/lang/String;)V",
    0
), (String) -> Unit {
    override fun invoke(code: String) {
        (receiver as MainViewModel).updateStudentRedeemCode(code)
    }
}
