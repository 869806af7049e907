/*
 * Serializable request naming the account, student and product for one payment order.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class PaymentOrderCreateRequest(
    val accountId: String,
    val studentId: String,
    val productId: String,
    val paymentProvider: String = "alipay",
)
