package com.quadenix.teacher.data

/** Values split from one line, and whether the line was malformed. */
internal data class SplitLineResult(val values: List<String>, val malformed: Boolean)
