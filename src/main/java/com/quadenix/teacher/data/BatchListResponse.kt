/*
 * Models a serializable response carrying a list of batch records plus count and status metadata.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decodes payloads that omit any of these
 * keys.
 */
@Serializable
data class BatchListResponse(
    val items: List<BatchRecord> = emptyList(),
    val total: Int = 0,
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
)
