package com.quadenix.teacher.data

data class RosterImportSummary(
    val delimiter: RosterDelimiter,
    val headerLineNumber: Int?,
    val headerColumns: List<String>,
    val processedRowCount: Int,
    val validRowCount: Int,
    val skippedRowCount: Int,
    val ignoredEmptyRowCount: Int
)
