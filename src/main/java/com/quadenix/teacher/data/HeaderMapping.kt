package com.quadenix.teacher.data

/**
 * Either index may be null, so check before use.
 */
internal data class HeaderMapping(
    val columns: List<String>,
    val nameIndex: Int?,
    val studentIdIndex: Int?,
)
