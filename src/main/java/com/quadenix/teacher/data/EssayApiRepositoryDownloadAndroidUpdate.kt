/*
 * Downloads the update's installable package into the cache's updates folder and reports the file
 * with its type and version. A missing apk entry and a null result from resolveAbsoluteUrl throw
 * the same IOException; failed HTTP status and empty bodies throw their own.
 */
package com.quadenix.teacher.data

import java.io.File
import java.io.IOException
import okhttp3.Request

internal fun downloadAndroidUpdateRequest(
    update: AppUpdateResponse,
    repository: EssayApiRepository,
    baseUrl: String,
    cacheDir: File,
): DownloadedAppUpdateFile {
    val apk = update.apk ?: throw IOException("服务器还没有可下载的安装包。")
    val url = repository.resolveAbsoluteUrl(baseUrl, apk.url)
        ?: throw IOException("服务器还没有可下载的安装包。")
    // A blank or missing file name falls back to update.apk, and outputStream truncates, so a
    // later download overwrites the earlier file.
    val target = File(File(cacheDir, "updates").apply { mkdirs() }, apk.fileName?.takeIf { it.isNotBlank() } ?: "update.apk")
    repository.client.newCall(Request.Builder().url(url).header("Accept", "*/*").get().build()).execute().use { response ->
        if (!response.isSuccessful) throw IOException("下载安装包失败：HTTP ${response.code}")
        val body = response.body ?: throw IOException("下载安装包失败：响应为空。")
        body.byteStream().use { input -> target.outputStream().use { output -> input.copyTo(output) } }
    }
    // A blank or missing mimeType falls back to the repository's APK type.
    return DownloadedAppUpdateFile(
        file = target,
        mimeType = apk.mimeType?.takeIf { it.isNotBlank() } ?: EssayApiRepository.androidApkMimeType,
        versionName = update.latestVersionName,
        versionCode = update.latestVersionCode,
    )
}
