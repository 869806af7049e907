/*
 * Roster column delimiters, each with a label; WHITESPACE and NONE have a null symbol.
 */
package com.quadenix.teacher.data

enum class RosterDelimiter(val symbol: Char?, val label: String) {
    TAB('\t', "tab"),
    COMMA(',', "comma"),
    SEMICOLON(';', "semicolon"),
    PIPE('|', "pipe"),
    WHITESPACE(null, "whitespace"),
    NONE(null, "singleColumn"),
}
