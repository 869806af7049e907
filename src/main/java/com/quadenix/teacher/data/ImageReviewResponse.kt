/*
 * Models a serialized image review reply, combining typed nested records with raw JSON sections
 * that callers interpret themselves.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property defaults to null, so kotlinx decoding accepts a payload that omits any field;
 * JsonElement fields such as ocrResult and correctionCandidates are kept as untyped JSON trees, so
 * their shape is checked only where they are read.
 */
@Serializable
data class ImageReviewResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val generatedAt: String? = null,
    val adminRecord: AdminRecord? = null,
    val upload: UploadRecord? = null,
    val assignmentContext: AssignmentContext? = null,
    val ocrResult: JsonElement? = null,
    val rawText: String? = null,
    val cleanedText: String? = null,
    val basicIssues: JsonElement? = null,
    val basicIssueSummary: String? = null,
    val correctionCandidates: JsonElement? = null,
    val reviewAnnotations: JsonElement? = null,
    val memoryUpdates: JsonElement? = null,
    val reviewResult: ReviewResult? = null,
    val exportStatus: String? = null,
    val requestEcho: JsonElement? = null,
    val files: ExportFiles? = null,
    val practiceAttemptId: String? = null,
    val account: AuthAccount? = null,
    val membership: AuthMembership? = null,
    val learningPointCost: Int? = null,
    val teacherMembership: TeacherMembership? = null,
    val teacherReviewCreditCost: Int? = null,
    val message: String? = null
)
