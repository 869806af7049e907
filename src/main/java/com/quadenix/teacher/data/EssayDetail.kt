/*
 * Holds one essay submission with its review result, OCR and cleaned text and export status, plus
 * optional extras; loosely structured parts are kept as raw JSON elements instead of typed
 * classes.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only the first five properties are required when decoding; each later one has a default, so it
 * becomes null when its key is missing from the input.
 */
@Serializable
data class EssayDetail(
    val submission: SubmissionRecord,
    val reviewResult: ReviewResult,
    val rawOcrText: String,
    val cleanedText: String,
    val exportStatus: String,
    val ocrResult: JsonElement? = null,
    val basicIssues: JsonElement? = null,
    val basicIssueSummary: String? = null,
    val correctionCandidates: JsonElement? = null,
    val reviewAnnotations: JsonElement? = null,
    val memoryUpdates: JsonElement? = null,
    val batchPublishStatus: String? = null,
    val assignmentTitle: String? = null,
    val scheduleDate: String? = null,
    val upload: UploadRecord? = null,
    val files: ExportFiles? = null,
    val assignmentContext: AssignmentContext? = null,
)
