package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * The installable package of an update; url may be relative to the API base.
 */
@Serializable
data class AppUpdateApk(
    val fileName: String? = null,
    val url: String? = null,
    val mimeType: String? = null,
)
