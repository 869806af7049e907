package com.quadenix.teacher

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import com.quadenix.teacher.data.LocalImageSelection
import java.io.File

/**
 * A file in the cache for the camera to write, shared through the FileProvider.
 */
internal fun createPendingCapture(context: Context): PendingCapture {
    val file = File(File(context.cacheDir, "captures").apply { mkdirs() }, "photo-${System.currentTimeMillis()}.jpg")
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    return PendingCapture(uri, file.absolutePath, LocalImageSelection(uri.toString(), file.name, "image/jpeg", null))
}

/**
 * The camera flow of one screen: the returned action takes a photo into a new pending capture;
 * a saved photo goes to onCaptured, a cancelled one is deleted. Call it once the camera
 * permission is granted.
 */
@Composable
internal fun rememberCameraCapture(
    pending: MutableState<PendingCapture?>,
    onCaptured: (LocalImageSelection) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val capture = pending.value ?: return@rememberLauncherForActivityResult
        pending.value = null
        val file = File(capture.filePath)
        if (saved) onCaptured(capture.selection.copy(sizeBytes = file.length())) else file.delete()
    }
    return {
        val capture = createPendingCapture(context)
        pending.value = capture
        launcher.launch(capture.uri)
    }
}
