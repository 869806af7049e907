/*
 * Models a serializable payment-order creation reply; decoding fails unless order and orderString
 * are present.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class PaymentOrderCreateResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val order: PaymentOrder,
    val orderString: String,
)
