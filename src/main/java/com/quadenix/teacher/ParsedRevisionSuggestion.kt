/*
 * Holds the optional parts of one revision suggestion, each null unless given, plus a fallback
 * text.
 */
package com.quadenix.teacher

private data class ParsedRevisionSuggestion(
    val currentProblem: String? = null,
    val suggestedFix: String? = null,
    val exampleText: String? = null,
    val reasonWhy: String? = null,
    val fallbackText: String? = null,
)
