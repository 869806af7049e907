package com.quadenix.teacher.ui

import com.quadenix.teacher.data.PaymentOrderStatusResponse

/**
 * Syncs the status of paymentOrderId, against baseUrl.
 */
suspend fun MainViewModel.syncStudentPaymentOrderResponse(
    paymentOrderId: String,
    baseUrl: String,
): PaymentOrderStatusResponse = repository.syncStudentPaymentOrder(
    baseUrl = baseUrl,
    orderId = paymentOrderId,
)
