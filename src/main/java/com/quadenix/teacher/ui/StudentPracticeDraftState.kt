/*
 * Immutable snapshot of a self-practice draft: chosen prompt id, selected images, note, status
 * message and the last review response.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.ImageReviewResponse
import com.quadenix.teacher.data.LocalImageSelection

data class StudentPracticeDraftState(
    val promptId: String? = null,
    val images: List<LocalImageSelection> = emptyList(),
    val note: String = "",
    val message: String = "先在 AI批改 选择题目或识别题目，再上传作文图片。",
    val lastResponse: ImageReviewResponse? = null
)
