/*
 * Models a payment order status reply decoded with kotlinx.serialization.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Only order has no default, so decoding fails without it; other missing fields become null.
 */
@Serializable
data class PaymentOrderStatusResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val order: PaymentOrder,
    val account: AuthAccount? = null,
    val membership: AuthMembership? = null,
)
