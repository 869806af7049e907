/*
 * Serializable record of a focus area, its reason and a suggested action.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewImprovementPriority(
    val focus: String,
    val reason: String,
    val action: String,
)
