/*
 * Pairs a student id with whether an existing image is to be replaced.
 */
package com.quadenix.teacher

internal data class ReviewImageTarget(
    val studentId: String,
    val replaceExisting: Boolean
)
