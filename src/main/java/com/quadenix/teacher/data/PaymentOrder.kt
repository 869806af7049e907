/*
 * Holds one payment order record: its identifiers, the product bought, a status, the amount in
 * cents with a label and currency, the learning points and member days granted, and timestamps
 * kept as strings.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fills missing keys from the defaults below. Fields without
 * a default, such as id, status and createdAt, must be present in the input.
 */
@Serializable
data class PaymentOrder(
    val id: String,
    val outTradeNo: String,
    val accountId: String,
    val studentId: String,
    val productId: String,
    val productTitle: String,
    val status: String,
    val paymentProvider: String = "alipay",
    val amountCents: Int = 0,
    val amountLabel: String = "",
    val currency: String = "CNY",
    val learningPoints: Int = 0,
    val memberDays: Int = 0,
    val alipayTradeNo: String? = null,
    val paidAt: String? = null,
    val fulfilledAt: String? = null,
    val closedAt: String? = null,
    val failureReason: String? = null,
    val createdAt: String,
    val updatedAt: String,
)
