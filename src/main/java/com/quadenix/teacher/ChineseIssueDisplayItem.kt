/*
 * Groups label, problem, description and recommendation strings into one immutable value.
 */
package com.quadenix.teacher

data class ChineseIssueDisplayItem(
    val label: String,
    val problem: String,
    val description: String,
    val recommendation: String
)
