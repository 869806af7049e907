/*
 * Pairs an order id with its order string for one payment launch.
 */
package com.quadenix.teacher.ui

data class AlipayPaymentLaunch(
    val orderId: String,
    val orderString: String,
)
