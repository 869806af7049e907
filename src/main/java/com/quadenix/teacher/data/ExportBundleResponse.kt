/*
 * Holds one decoded export-bundle reply, which may carry queue and progress details, the produced
 * files, or an error and message in one flat shape.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any key still decodes and leaves that
 * property null.
 */
@Serializable
data class ExportBundleResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val generatedAt: String? = null,
    val exportJobId: String? = null,
    val bundleId: String? = null,
    val files: ExportFiles? = null,
    val exportStatus: String? = null,
    val stage: String? = null,
    val queuePosition: Int? = null,
    val estimatedSeconds: Int? = null,
    val progress: ExportProgress? = null,
    val error: String? = null,
    val message: String? = null,
)
