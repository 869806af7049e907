/*
 * Wraps the account, student and product ids into a payment order request and sends it through the
 * view model's repository to the given API base, returning the response as is.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.PaymentOrderCreateRequest
import com.quadenix.teacher.data.PaymentOrderCreateResponse

suspend fun MainViewModel.createStudentPaymentOrderResponse(
    apiBase: String,
    accountId: String,
    studentId: String,
    selectedProductId: String,
): PaymentOrderCreateResponse = repository.createStudentPaymentOrder(
    baseUrl = apiBase,
    request = PaymentOrderCreateRequest(
        accountId = accountId,
        studentId = studentId,
        productId = selectedProductId,
    ),
)
