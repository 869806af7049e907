package com.quadenix.teacher.data

data class RosterImportRow(
    val lineNumber: Int,
    val name: String,
    val studentNumber: String? = null
)
