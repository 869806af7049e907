/*
 * Serializable wrapper for a list of essays: absent fields become an empty list, a zero total or
 * null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class EssayListResponse(
    val items: List<EssayDetail> = emptyList(),
    val total: Int = 0,
    val status: String? = null,
    val contractVersion: String? = null,
)
