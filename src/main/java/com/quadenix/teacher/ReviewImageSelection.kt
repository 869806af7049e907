package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.quadenix.teacher.data.LocalImageSelection
import java.io.File

/**
 * A picked image as the review draft keeps it: its Uri, the name and size the provider reports
 * (for a file Uri, the file's), and its type.
 */
internal fun reviewImageSelection(context: Context, uri: Uri): LocalImageSelection {
    var name: String? = null
    var size: Long? = null
    runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                name = cursor.getString(0)
                size = if (cursor.isNull(1)) null else cursor.getLong(1)
            }
        }
    }
    if (uri.scheme == "file") {
        val file = File(uri.path.orEmpty())
        name = name ?: file.name
        size = size ?: file.length()
    }
    return LocalImageSelection(
        uriString = uri.toString(),
        displayName = name ?: uri.lastPathSegment ?: "作文图片",
        mimeType = context.contentResolver.getType(uri) ?: "image/jpeg",
        sizeBytes = size,
    )
}
