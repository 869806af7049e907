/*
 * Holds one help entry: a key, a title, a summary and an ordered list of string pairs as its
 * sections.
 */
package com.quadenix.teacher

internal data class HelpGuide(
    val key: String,
    val title: String,
    val summary: String,
    val sections: List<Pair<String, String>>
)
