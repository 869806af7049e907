/*
 * Downloads one export file, picked by an optional record, submission id or practice attempt id,
 * into the cache directory. It then opens the file and reports the outcome to the view model under
 * the given label.
 */
package com.quadenix.teacher

import android.content.Context
import com.quadenix.teacher.data.ExportFileRecord
import com.quadenix.teacher.ui.MainViewModel

internal suspend fun launchExportOpen(
    viewModel: MainViewModel,
    label: String,
    context: Context,
    record: ExportFileRecord?,
    submissionId: String?,
    practiceAttemptId: String?
) {
    viewModel.beginExportOpen(label)
    runCatching {
        viewModel.downloadExportFile(
            context.cacheDir,
            label,
            record,
            submissionId,
            practiceAttemptId
        )
    }.onFailure { error ->
        viewModel.finishExportOpen("准备 $label 失败：${error.message ?: error.javaClass.simpleName}")
    }.onSuccess { file ->
        val openMessage = runCatching {
            // A null open result gives an empty message, and an exception here still reports that
            // the download itself succeeded.
            openDownloadedExport(context, file) ?: ""
        }.getOrElse {
            "已下载 $label，但打开失败：${it.message ?: it.javaClass.simpleName}"
        }
        viewModel.finishExportOpen(openMessage)
    }
}
