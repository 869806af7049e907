/*
 * Pairs a captured image's Uri and file path with its LocalImageSelection.
 */
package com.quadenix.teacher

import android.net.Uri
import com.quadenix.teacher.data.LocalImageSelection

internal data class PendingCapture(
    val uri: Uri,
    val filePath: String,
    val selection: LocalImageSelection
)
