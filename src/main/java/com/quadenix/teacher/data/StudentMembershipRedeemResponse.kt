/*
 * Describes the reply to redeeming a student membership; every property has a default, so a JSON
 * body missing any key still decodes.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentMembershipRedeemResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val account: AuthAccount? = null,
    val membership: AuthMembership? = null,
    val addedLearningPoints: Int = 0,
    val addedTrialDays: Int = 0,
    val note: String? = null
)
