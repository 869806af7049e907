package com.quadenix.teacher.data

data class RosterImportSummary(
    val detectedDelimiter: RosterDelimiter,
    val headerLineNumber: Int?,
    val detectedColumns: List<String>,
    val totalDataLines: Int,
    val importedCount: Int,
    val skippedCount: Int,
    val blankLineCount: Int
)
