package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds a MainViewModel as a one-argument function reference. Each call casts the stored receiver
 * back and passes a possibly null product id to createStudentPaymentOrder.
 */
private class CreateStudentPaymentOrderRef(
    receiver: MainViewModel
) : FunctionReferenceImpl(
    1,
    receiver,
    MainViewModel::class.java,
    "createStudentPaymentOrder",
    "createStudentPaymentOrder(Ljava/lang/String;)V",
    0
), (String?) -> Unit {
    override fun invoke(productId: String?) {
        (receiver as MainViewModel).createStudentPaymentOrder(productId)
    }
}
