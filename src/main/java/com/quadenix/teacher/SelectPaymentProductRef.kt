package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to selectPaymentProduct. Arity 1 and the signature string must match its single
 * String parameter.
 */
private class SelectPaymentProductRef(
    receiver: MainViewModel
) : FunctionReferenceImpl(
    1,
    receiver,
    MainViewModel::class.java,
    "selectPaymentProduct",
    "selectPaymentProduct(Ljava/lang/String;)V",
    0
), (String) -> Unit {
    override fun invoke(productId: String) {
        (receiver as MainViewModel).selectPaymentProduct(productId)
    }
}
