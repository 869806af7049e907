/*
 * Serializable score for one dimension; decoding needs dimension and comment, while score may be
 * missing.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewDimensionScore(
    val dimension: String,
    val score: Double? = null,
    val comment: String,
)
