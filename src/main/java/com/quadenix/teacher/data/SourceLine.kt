package com.quadenix.teacher.data

/** A numbered line of source text. */
internal data class SourceLine(
    val number: Int,
    val text: String,
)
