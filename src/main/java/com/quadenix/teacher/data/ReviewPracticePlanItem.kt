/*
 * Serializable practice plan entry whose example may be omitted, defaulting to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewPracticePlanItem(
    val focus: String,
    val instruction: String,
    val exercise: String,
    val example: String? = null,
)
