/*
 * Serializable product listing whose fields all have defaults, so missing keys decode without
 * error.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentMembershipProductsResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val items: List<PaymentProduct> = emptyList(),
    val message: String? = null,
)
