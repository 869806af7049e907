package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.quadenix.teacher.data.LocalImageSelection
import java.io.File

/**
 * A picked image as the app keeps it: the name and size the provider reports (a file Uri's own
 * file otherwise) and the resolver's type.
 */
internal fun pickedImageSelection(context: Context, uri: Uri): LocalImageSelection {
    val resolver = context.contentResolver
    var name: String? = null
    var size: Long? = null
    runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                name = cursor.getString(0)
                size = if (cursor.isNull(1)) null else cursor.getLong(1)
            }
        }
    }
    if (uri.scheme == "file") uri.path?.let(::File)?.takeIf { it.isFile }?.let { size = size ?: it.length() }
    return LocalImageSelection(uri.toString(), name ?: uri.lastPathSegment ?: "图片", resolver.getType(uri), size)
}
