/*
 * Asks for the camera permission for one student's review image. It first stores the student id
 * and the replace flag as the pending ReviewImageTarget and sets the image manager student id to
 * null. The permission result arrives later through the launcher.
 */
package com.quadenix.teacher

import android.Manifest

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.StudentReviewDraftState


internal class RequestCameraPermissionAction(
    private val studentEntry: Triple<String, StudentSubmissionDraft, StudentReviewDraftState>,
    private val requestCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingReviewImageTarget: MutableState<ReviewImageTarget?>,
    private val imageManagerStudentId: MutableState<String?>
) : (Boolean) -> Unit {
    override fun invoke(replaceExisting: Boolean) {
        pendingReviewImageTarget.value = ReviewImageTarget(
            studentEntry.first,
            replaceExisting
        )
        imageManagerStudentId.value = null
        // This launcher yields a Boolean that tells whether the camera permission was granted.
        requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
