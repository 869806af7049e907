package com.quadenix.teacher.ui

import com.quadenix.teacher.data.PaymentOrderStatusResponse

/**
 * Syncs the status of paymentOrderId, with studentSymbol as base URL.
 */
suspend fun MainViewModel.syncStudentPaymentOrderResponse(
    paymentOrderId: String,
    studentSymbol: String,
): PaymentOrderStatusResponse = repository.syncStudentPaymentOrder(
    baseUrl = studentSymbol,
    orderId = paymentOrderId,
)
