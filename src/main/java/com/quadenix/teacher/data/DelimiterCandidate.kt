package com.quadenix.teacher.data

/**
 * Keeps each delimiter's header split and mapping beside its score.
 */
internal data class DelimiterCandidate(
    val delimiter: RosterDelimiter,
    val headerSplit: SplitLineResult,
    val mapping: HeaderMapping,
    val score: Int,
    val priority: Int,
)
