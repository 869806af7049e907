/*
 * Pairs a downloaded update file with its MIME type and a version name and code, either of which
 * may be null.
 */
package com.quadenix.teacher.data

import java.io.File

data class DownloadedAppUpdateFile(
    val file: File,
    val mimeType: String,
    val versionName: String?,
    val versionCode: Int?,
)
