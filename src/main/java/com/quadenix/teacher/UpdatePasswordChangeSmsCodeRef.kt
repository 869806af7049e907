package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to updatePasswordChangeSmsCode. Arity 1 and the signature string must match its
 * single String parameter.
 */
private class UpdatePasswordChangeSmsCodeRef(
    receiver: MainViewModel
) : FunctionReferenceImpl(
    1,
    receiver,
    MainViewModel::class.java,
    "updatePasswordChangeSmsCode",
    "updatePasswordChangeSmsCode(Ljava/lang/String;)V",
    0
), (String) -> Unit {
    override fun invoke(smsCode: String) {
        (receiver as MainViewModel).updatePasswordChangeSmsCode(smsCode)
    }
}
