/*
 * Holds label, problem, description and recommendation strings as one value with value equality.
 */
package com.quadenix.teacher

data class ChineseReviewDimensionSpec(
    val label: String,
    val problem: String,
    val description: String,
    val recommendation: String
)
