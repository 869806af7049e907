/*
 * Bundles one student's submission draft with its selected local images; notes, teacher
 * preferences and memory profile are optional and default to null.
 */
package com.quadenix.teacher.data

data class BatchImageReviewStudentDraft(
    val student: StudentSubmissionDraft,
    val images: List<LocalImageSelection>,
    val notes: String? = null,
    val teacherPreferences: TeacherPreferences? = null,
    val studentMemory: StudentMemoryProfile? = null
)
