/*
 * Decodes a batch-create reply with status, contract version and a nested request, each null when
 * absent.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class BatchCreateExampleResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val request: BatchCreateRequest? = null,
)
