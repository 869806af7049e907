/*
 * Downloads an app-update APK through the system DownloadManager and hands it to the system
 * package installer. The download function enqueues a request into the app's external Downloads
 * folder and then waits on a poller. The poller reads the download's cursor every 500 ms and
 * reports progress on the main thread until the download succeeds or fails. Any exception removes
 * the download. The resulting DownloadedAppUpdateFile goes to openDownloadedAppUpdate. That
 * function either opens the unknown-sources permission screen or launches the installer, and in
 * both cases returns a user-facing message.
 */
package com.quadenix.teacher

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.data.DownloadedAppUpdateFile
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Fallback MIME type, used whenever the server's apk.mimeType is null or blank.
 */
private const val AppUpdateApkMimeType = "application/vnd.android.package-archive"

suspend fun downloadAppUpdateWithDownloadManager(
    context: Context,
    update: AppUpdateResponse,
    downloadUrl: String,
    onProgress: (Int?, Long, Long) -> Unit,
): DownloadedAppUpdateFile {
    val appContext = context.applicationContext
    val apk = update.apk ?: throw IOException("服务器还没有可下载的安装包。")
    val downloadManager = appContext.getSystemService(DownloadManager::class.java)
        ?: throw IOException("当前系统不支持后台下载器。")
    // Name fallback example: latestVersionName "2.1" gives essay-review-teacher-2.1.apk, and with
    // both version fields null it gives essay-review-teacher-latest.apk.
    val fileName = apk.fileName?.trim()?.takeIf { it.isNotBlank() }
        ?: "essay-review-teacher-${update.latestVersionName ?: update.latestVersionCode ?: "latest"}.apk"
    // The millisecond prefix gives each download its own local name, so repeated downloads of the
    // same server file do not collide.
    val localFileName = "${System.currentTimeMillis()}-${fileName.toSafeDownloadFileName()}"
    val downloadDir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        ?: throw IOException("无法访问系统下载目录。")
    val targetFile = File(downloadDir, localFileName)
    // Clears any file already sitting at this exact path before the download manager writes there.
    targetFile.delete()

    val request = DownloadManager.Request(Uri.parse(downloadUrl))
        .setTitle("文鉴更新 ${update.latestVersionName ?: update.latestVersionCode ?: ""}".trim())
        .setDescription("正在下载更新安装包")
        .setMimeType(apk.mimeType?.takeIf { it.isNotBlank() } ?: AppUpdateApkMimeType)
        .setAllowedOverMetered(true)
        .setAllowedOverRoaming(true)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, localFileName)

    val downloadId = downloadManager.enqueue(request)

    try {
        return waitForAppUpdateDownload(
            downloadManager = downloadManager,
            downloadId = downloadId,
            targetFile = targetFile,
            mimeType = apk.mimeType?.takeIf { it.isNotBlank() } ?: AppUpdateApkMimeType,
            update = update,
            onProgress = onProgress,
        )
    } catch (error: Exception) {
        // Also reached on coroutine cancellation, because the CancellationException thrown by
        // delay is an Exception. Removing the id stops the system download before the error is
        // rethrown.
        downloadManager.remove(downloadId)
        throw error
    }
}

private suspend fun waitForAppUpdateDownload(
    downloadManager: DownloadManager,
    downloadId: Long,
    targetFile: File,
    mimeType: String,
    update: AppUpdateResponse,
    onProgress: (Int?, Long, Long) -> Unit,
): DownloadedAppUpdateFile = withContext(Dispatchers.IO) {
    val query = DownloadManager.Query().setFilterById(downloadId)
    // Both trackers start at values that a real poll with a known byte count differs from, so the
    // first such poll always reports progress.
    var lastPercent: Int? = null
    var lastBytes = -1L

    // Poll the system download manager until the download succeeds or fails.
    while (true) {
        downloadManager.query(query)?.use { cursor ->
            if (!cursor.moveToFirst()) throw IOException("系统下载器没有返回下载状态。")

            val status = cursor.intColumn(DownloadManager.COLUMN_STATUS)
            val downloadedBytes = cursor.longColumn(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val totalBytes = cursor.longColumn(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            // Example: 3,500,000 of 10,000,000 bytes gives 35. An unknown total (0 or -1) yields
            // null, which the callback treats as indeterminate progress.
            val percent = if (totalBytes > 0 && downloadedBytes >= 0) {
                ((downloadedBytes * 100) / totalBytes).toInt().coerceIn(0, 100)
            } else {
                null
            }

            // Reports only on change, so the UI is not called every 500 ms while a download is
            // paused or stalled.
            if (percent != lastPercent || downloadedBytes != lastBytes) {
                lastPercent = percent
                lastBytes = downloadedBytes
                withContext(Dispatchers.Main) {
                    onProgress(percent, downloadedBytes, totalBytes)
                }
            }

            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    withContext(Dispatchers.Main) {
                        // Forces a final 100% report, using the total when known and the
                        // downloaded count otherwise.
                        onProgress(100, if (totalBytes > 0) totalBytes else downloadedBytes, totalBytes)
                    }
                    val localUri = cursor.stringColumn(DownloadManager.COLUMN_LOCAL_URI)
                    val path = localUri?.let { Uri.parse(it).path }
                    // An absent local URI becomes File(""), which does not exist, so the expected
                    // targetFile is tried next.
                    val file = File(path.orEmpty()).takeIf { it.exists() }
                        ?: targetFile.takeIf { it.exists() }
                        ?: throw IOException("系统下载完成，但本地安装包不存在。")
                    return@withContext DownloadedAppUpdateFile(
                        file = file,
                        mimeType = mimeType,
                        versionName = update.latestVersionName,
                        versionCode = update.latestVersionCode,
                    )
                }

                // The reason code from the download manager is passed on in the error message.
                DownloadManager.STATUS_FAILED -> {
                    val reason = cursor.intColumn(DownloadManager.COLUMN_REASON)
                    throw IOException("系统下载器下载失败，错误码 $reason。")
                }

                else -> Unit
            }
        } ?: throw IOException("系统下载器没有返回下载状态。")

        // Pending, running and paused statuses fall through to here and keep the loop going.
        delay(500)
    }
    // The loop ends only through the return or a throw; this line just gives the block a type.
    @Suppress("UNREACHABLE_CODE")
    throw IllegalStateException()
}

private fun String.toSafeDownloadFileName(): String {
    // Example: "my app:v1.apk" becomes "my-app-v1.apk", since path-illegal characters and then
    // whitespace runs are replaced with "-".
    val normalized = replace(Regex("""[\\/:*?"<>|]+"""), "-")
        .replace(Regex("""\s+"""), "-")
    return normalized.ifBlank { "essay-review-teacher.apk" }
}

/**
 * A missing status column gives 0, which matches no DownloadManager status, so polling continues.
 */
private fun android.database.Cursor.intColumn(name: String): Int {
    val index = getColumnIndex(name)
    return if (index >= 0) getInt(index) else 0
}

private fun android.database.Cursor.longColumn(name: String): Long {
    val index = getColumnIndex(name)
    // -1 marks an unknown byte count, which makes the computed percent null.
    return if (index >= 0) getLong(index) else -1L
}

private fun android.database.Cursor.stringColumn(name: String): String? {
    val index = getColumnIndex(name)
    return if (index >= 0) getString(index) else null
}

fun openDownloadedAppUpdate(context: Context, update: DownloadedAppUpdateFile): String {
    // Without install permission the APK is not opened. The user is sent to settings and must tap
    // install again after granting.
    if (!context.packageManager.canRequestPackageInstalls()) {
        val settingsIntent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}"),
        ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

        return runCatching {
            context.startActivity(settingsIntent)
            "安装包已下载。请先允许本应用安装未知来源应用，然后回到个人中心再次点击“下载并安装”。"
        }.getOrElse {
            "安装包已下载，但无法打开安装授权页：${it.message ?: it.javaClass.simpleName}"
        }
    }

    // getUriForFile throws if the file lies outside the provider's configured paths. This call is
    // outside the try below, so that error reaches the caller.
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        update.file,
    )
    val versionText = update.versionName ?: update.versionCode?.toString() ?: "latest"
    val installIntent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, update.mimeType.ifBlank { AppUpdateApkMimeType })
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Setting clipData alongside the data URI lets the read-permission grant cover the URI for
        // the installer.
        clipData = ClipData.newRawUri(update.file.name, uri)
    }

    // Failures are turned into returned messages rather than thrown, so the caller can show them
    // directly.
    return try {
        context.startActivity(installIntent)
        "已下载 v$versionText，请在系统安装界面确认安装。"
    } catch (_: ActivityNotFoundException) {
        "已下载 v$versionText，但当前系统没有可用的 APK 安装器。"
    } catch (error: Exception) {
        "已下载 v$versionText，但拉起系统安装器失败：${error.message ?: error.javaClass.simpleName}"
    }
}
