/*
 * Collects what a batch image review needs before it is sent: required ids, language, title and
 * notes, optional prompt images, preferences and assignment context, and a required list of
 * per-student drafts with no default.
 */
package com.quadenix.teacher.data

data class BatchImageReviewDraft(
    val batchId: String,
    val teacherId: String,
    val classId: String,
    val language: String,
    val assignmentTitle: String,
    val notes: String,
    val promptImages: List<LocalImageSelection> = emptyList(),
    val teacherPreferences: TeacherPreferences? = null,
    val assignmentContext: AssignmentContext? = null,
    val students: List<BatchImageReviewStudentDraft>,
)
