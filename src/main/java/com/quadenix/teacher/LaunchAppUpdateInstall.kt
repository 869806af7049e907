/*
 * Runs one app update: marks the download as begun, gets the required version, resolves its
 * package URL, downloads it with progress forwarded to the view model, then opens the file. A
 * failed version lookup, a blank URL or a failed download each close the flow with an error
 * message instead.
 */
package com.quadenix.teacher

import android.content.Context
import com.quadenix.teacher.ui.MainViewModel

internal suspend fun launchAppUpdateInstall(viewModel: MainViewModel, context: Context) {
    viewModel.beginAppUpdateDownload()
    runCatching {
        viewModel.requireAppUpdateForDownload()
    }.onFailure {
        viewModel.finishAppUpdateDownload("准备更新失败：${it.message ?: it.javaClass.simpleName}")
        // The lambda is inline, so this return leaves launchAppUpdateInstall itself, and no URL
        // lookup or download is attempted.
        return
    }.onSuccess { version ->
        val downloadUrl = viewModel.resolveAppUpdateDownloadUrl(version)
        if (downloadUrl.isNullOrBlank()) {
            viewModel.finishAppUpdateDownload("准备更新失败：服务器没有返回安装包下载地址。")
            return
        }
        runCatching {
            // Forwards download progress (percent, downloaded bytes, total bytes) to the view model.
            downloadAppUpdateWithDownloadManager(context, version, downloadUrl) { progress, downloadedBytes, totalBytes ->
                viewModel.updateAppUpdateDownloadProgress(progress, downloadedBytes, totalBytes)
            }
        }.onFailure {
            viewModel.finishAppUpdateDownload("下载安装包失败：${it.message ?: it.javaClass.simpleName}")
        }.onSuccess { file ->
            viewModel.finishAppUpdateDownload(openDownloadedAppUpdate(context, file))
        }
    }
}
