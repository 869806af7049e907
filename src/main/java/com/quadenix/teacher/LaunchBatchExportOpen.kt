/*
 * Downloads the batch export bundle for one format into the cache directory and opens it, with
 * beginExportOpen and finishExportOpen around the work.
 */
package com.quadenix.teacher

import android.content.Context
import com.quadenix.teacher.ui.MainViewModel
import java.util.Locale

internal suspend fun launchBatchExportOpen(formatLabel: String, viewModel: MainViewModel, context: Context) {
    // For example, "pdf" gives the label "批量 PDF".
    val label = "批量 ${formatLabel.uppercase(Locale.ROOT)}"
    viewModel.beginExportOpen(label)
    runCatching {
        viewModel.downloadBatchExportBundle(context.cacheDir, formatLabel)
    }.onFailure {
        viewModel.finishExportOpen("准备 $label 失败：${it.message ?: it.javaClass.simpleName}")
                            }.onSuccess { file ->
        val openMessage = runCatching {
            // A null open result becomes an empty message, and an open failure still reports that
            // the download succeeded.
            openDownloadedExport(context, file) ?: ""
        }.getOrElse {
            "已下载 $label，但打开失败：${it.message ?: it.javaClass.simpleName}"
        }
        viewModel.finishExportOpen(openMessage)
    }
}
