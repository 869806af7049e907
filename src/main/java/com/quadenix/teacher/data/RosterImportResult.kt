package com.quadenix.teacher.data

data class RosterImportResult(
    val rows: List<RosterImportRow>,
    val skippedRows: List<RosterImportSkippedRow>,
    val summary: RosterImportSummary,
    val errors: List<String> = emptyList()
) {
    val isSuccess: Boolean
        get() = errors.isEmpty()
}
