/*
 * Copies an exported file into a user-visible Downloads folder and hands it to another app.
 * openDownloadedExport first calls persistExportForUser, which on Android Q and later writes a
 * pending MediaStore Downloads entry under QuadeNix and then publishes it, and on older versions
 * copies into the app's external Downloads folder behind a FileProvider Uri. It then tries an
 * ACTION_VIEW intent, falls back to a share chooser, and reports each outcome as a status string.
 */
package com.quadenix.teacher

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.quadenix.teacher.data.DownloadedExportFile

import java.io.File
import java.io.IOException

/**
 * Always returns a message; save, view and share failures are caught and turned into text rather
 * than thrown.
 */
fun openDownloadedExport(
    context: Context,
    export: DownloadedExportFile
): String {
    // The return exits openDownloadedExport itself, so no intent is tried when saving failed.
    val delivered = runCatching { persistExportForUser(context, export) }.getOrElse {
        return "保存 ${export.label} 失败：${it.message ?: it.javaClass.simpleName}"
    }
    // A blank mimeType falls back by extension, e.g. "report.PDF" gives application/pdf.
    val mimeType = export.mimeType.ifBlank { defaultMimeType(export.file.extension) }
    val viewIntent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(delivered.uri, mimeType)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        clipData = ClipData.newRawUri(delivered.displayName, delivered.uri)
    }
    if (viewIntent.resolveActivity(context.packageManager) != null) {
        // A viewer that resolves but fails to start drops through to the share fallback.
        val opened = runCatching { context.startActivity(viewIntent); true }.getOrDefault(false)
        if (opened) return "已下载到 ${delivered.locationHint}。"
    }
    // No viewer available or it failed to start: fall back to a share sheet
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, delivered.uri)
        putExtra(Intent.EXTRA_SUBJECT, delivered.displayName)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        clipData = ClipData.newRawUri(delivered.displayName, delivered.uri)
    }
    return if (sendIntent.resolveActivity(context.packageManager) != null) {
        runCatching {
            context.startActivity(
                Intent.createChooser(sendIntent, "分享${export.label}导出").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            )
            "已下载到 ${delivered.locationHint}，当前没有直接打开 ${export.label} 的应用，已改用分享面板。"
        }.getOrElse { "已下载到 ${delivered.locationHint}，但打开 ${export.label} 失败：${it.message ?: it.javaClass.simpleName}" }
    } else {
        "已下载到 ${delivered.locationHint}，但当前设备没有可打开或分享 ${export.label} 的应用。"
    }
}

private fun persistExportForUser(
    context: Context,
    export: DownloadedExportFile
): DeliveredExport {
    val mimeType = export.mimeType.ifBlank { defaultMimeType(export.file.extension) }
    val displayName = export.file.name
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, displayName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/QuadeNix")
            // IS_PENDING 1 keeps the entry hidden until the copy finishes and it is reset to 0.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val targetUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            ?: throw IOException("无法创建系统下载文件。")
        resolver.openOutputStream(targetUri)?.use { output ->
            export.file.inputStream().use { input -> input.copyTo(output) }
        } ?: throw IOException("无法写入系统下载目录。")
        // The same ContentValues is cleared so the update sends only IS_PENDING 0, publishing the
        // file.
        contentValues.clear()
        contentValues.put(MediaStore.Downloads.IS_PENDING, 0)
        resolver.update(targetUri, contentValues, null, null)
        DeliveredExport(
            uri = targetUri,
            displayName = displayName,
            locationHint = "下载/QuadeNix/$displayName"
        )
    } else {
        // Before Q the file goes to app-specific external storage, and a same-named file is
        // overwritten.
        val downloadsDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "QuadeNix")
        downloadsDir.mkdirs()
        val targetFile = File(downloadsDir, displayName)
        export.file.copyTo(targetFile, overwrite = true)
        // The authority is packageName plus ".fileprovider", which must match a provider declared
        // for the app.
        DeliveredExport(
            uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", targetFile),
            displayName = displayName,
            locationHint = targetFile.absolutePath
        )
    }
}

/**
 * Only doc, docx and pdf are recognised, case-insensitively; anything else becomes
 * application/octet-stream.
 */
private fun defaultMimeType(extension: String): String {
    return when (extension.lowercase()) {
        "doc" -> "application/msword"
        "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        "pdf" -> "application/pdf"
        else -> "application/octet-stream"
    }
}
