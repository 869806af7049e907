/*
 * Forwards download progress callbacks to the view model, passing the nullable progress value and
 * both byte counts through unchanged.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class AppUpdateDownloadProgressAction(
    private val viewModel: MainViewModel
) : (Int?, Long, Long) -> Unit {
    override fun invoke(progress: Int?, bytesRead: Long, contentLength: Long) {
        viewModel.updateAppUpdateDownloadProgress(progress, bytesRead, contentLength)
    }
}
