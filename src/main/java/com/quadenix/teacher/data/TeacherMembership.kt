/*
 * Holds a teacher's plan, review credit count and trial and membership periods as serializable
 * data.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to their defaults: plan "trial", zero credits, null dates and inactive
 * flags.
 */
@Serializable
data class TeacherMembership(
    val plan: String = "trial",
    val reviewCredits: Int = 0,
    val trialStartedAt: String? = null,
    val trialEndsAt: String? = null,
    val trialActive: Boolean = false,
    val memberStartedAt: String? = null,
    val memberEndsAt: String? = null,
    val memberActive: Boolean = false,
    val updatedAt: String? = null
)
