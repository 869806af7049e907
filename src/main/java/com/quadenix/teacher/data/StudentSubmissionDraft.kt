/*
 * Serializable record of one student's submission draft, with source image and page counts.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Missing studentCode, status or archivedAt fields decode to their declared defaults.
 */
@Serializable
data class StudentSubmissionDraft(
    val studentId: String,
    val studentName: String,
    val studentCode: String? = null,
    val sourceImageCount: Int,
    val pageCount: Int,
    val status: String = "active",
    val archivedAt: String? = null,
)
