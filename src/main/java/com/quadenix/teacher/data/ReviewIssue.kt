/*
 * Serializable record of one issue; span and correction default to null, so input may omit them.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewIssue(
    val category: String,
    val span: String? = null,
    val description: String,
    val correction: String? = null,
    val suggestion: String,
)
