/*
 * Models the response to publishing a batch, decoded through kotlinx.serialization.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the payload decode as null instead of
 * failing.
 */
@Serializable
data class BatchPublishResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val batch: BatchRecord? = null,
    val item: BatchRecord? = null,
    val visibleSubmissionCount: Int? = null
)
