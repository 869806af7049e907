package com.quadenix.teacher.data

data class RosterImportSkippedRow(
    val lineNumber: Int,
    val rawLine: String,
    val reason: String
)
