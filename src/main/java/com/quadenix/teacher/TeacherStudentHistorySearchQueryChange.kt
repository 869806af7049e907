package com.quadenix.teacher

import androidx.compose.runtime.MutableState

private class TeacherStudentHistorySearchQueryChange(
    private val searchQuery: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores each new text as query is, with no trimming or checks.
     */
    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
