/*
 * Result of saving an export: its Uri, file name and user-facing location text.
 */
package com.quadenix.teacher

import android.net.Uri

data class DeliveredExport(
    val uri: Uri,
    val displayName: String,
    val locationHint: String
)
