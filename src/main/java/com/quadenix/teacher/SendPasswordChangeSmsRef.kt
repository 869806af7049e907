package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to sendPasswordChangeSms. Arity 0 and the signature must match the no-argument
 * method.
 */
private class SendPasswordChangeSmsRef(
    receiver: MainViewModel
) : FunctionReferenceImpl(
    0,
    receiver,
    MainViewModel::class.java,
    "sendPasswordChangeSms",
    "sendPasswordChangeSms()V",
    0
), () -> Unit {
    override fun invoke() {
        (receiver as MainViewModel).sendPasswordChangeSms()
    }
}
