/*
 * Holds a user's membership record as a kotlinx-serializable value whose defaults let absent
 * properties decode to a trial plan with nothing active.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Active flags are stored apart from their start and end strings; nothing here derives one from
 * the other.
 */
@Serializable
data class AuthMembership(
    val plan: String = "trial",
    val learningPoints: Int = 0,
    val trialStartedAt: String? = null,
    val trialEndsAt: String? = null,
    val trialActive: Boolean = false,
    val memberStartedAt: String? = null,
    val memberEndsAt: String? = null,
    val memberActive: Boolean = false,
    val redeemedCodes: List<String> = emptyList(),
    val paidOrderIds: List<String> = emptyList(),
    val updatedAt: String? = null
)
