package com.quadenix.teacher.data

data class RosterImportResult(
    val rows: List<RosterImportRow>,
    val skippedRows: List<RosterImportSkippedRow>,
    val summary: RosterImportSummary,
    val blockingErrors: List<String> = emptyList()
) {
    val isSuccess: Boolean
        get() = blockingErrors.isEmpty()
}
