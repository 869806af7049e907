/*
 * Serializable progress snapshot; all four fields default to null, so absent keys decode as null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ExportProgress(
    val stage: String? = null,
    val current: Int? = null,
    val total: Int? = null,
    val percent: Int? = null,
)
