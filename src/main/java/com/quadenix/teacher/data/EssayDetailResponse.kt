/*
 * Serializable wrapper for one essay: item must be present, while status and contractVersion
 * default to null when absent.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class EssayDetailResponse(
    val item: EssayDetail,
    val status: String? = null,
    val contractVersion: String? = null,
)
