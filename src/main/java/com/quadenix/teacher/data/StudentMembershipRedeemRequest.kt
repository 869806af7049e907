/*
 * Serializable redeem request in which only code lacks a default and must be supplied.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentMembershipRedeemRequest(
    val accountId: String? = null,
    val studentId: String? = null,
    val code: String,
)
