/*
 * Holds a decoded app-update check: version codes, update and force-update flags, release notes
 * and an optional APK descriptor.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode to null, false or an empty string
 * instead of failing.
 */
@Serializable
data class AppUpdateResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val packageName: String? = null,
    val channel: String? = null,
    val currentVersionCode: Int? = null,
    val latestVersionCode: Int? = null,
    val latestVersionName: String? = null,
    val minSupportedVersionCode: Int? = null,
    val updateAvailable: Boolean = false,
    val forceUpdate: Boolean = false,
    val releaseNotes: String = "",
    val publishedAt: String? = null,
    val apk: AppUpdateApk? = null,
    val message: String = "",
)
