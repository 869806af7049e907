/*
 * Opens the system photo picker, limited to images, for one student's review. Before it launches,
 * it stores a ReviewImageTarget made of the student id and the replace flag in shared state. The
 * launcher's result type is a list of Uris, so one pick can return several images, and all of them
 * go to the stored target.
 */
package com.quadenix.teacher

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.StudentReviewDraftState


internal class PickGalleryImageAction(
    private val studentEntry: Triple<String, StudentSubmissionDraft, StudentReviewDraftState>,
    private val galleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    private val pendingReviewImageTarget: MutableState<ReviewImageTarget?>,
    private val imageManagerStudentId: MutableState<String?>
) : (Boolean) -> Unit {
    /**
     * Records the student id and replace flag before launching, because the picker result arrives
     * asynchronously after this call returns.
     */
    override fun invoke(replaceExisting: Boolean) {
        pendingReviewImageTarget.value = ReviewImageTarget(
            studentEntry.first,
            replaceExisting
        )
        // Setting the image manager student id to null before launch clears that selection while
        // the picker is open.
        imageManagerStudentId.value = null
        galleryLauncher.launch(
            PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageOnly
            )
        )
    }
}
