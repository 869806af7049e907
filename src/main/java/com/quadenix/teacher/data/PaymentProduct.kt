/*
 * Describes one purchasable product: its display text, price in cents with a label and currency,
 * learning points and member days granted, payment provider and visibility.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization requires only id and title; every other property falls back
 * to its default when missing.
 */
@Serializable
data class PaymentProduct(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val description: String = "",
    val badge: String? = null,
    val priceCents: Int = 0,
    val priceLabel: String = "",
    val currency: String = "CNY",
    val learningPoints: Int = 0,
    val memberDays: Int = 0,
    val paymentProvider: String = "alipay",
    val visible: Boolean = true
)
