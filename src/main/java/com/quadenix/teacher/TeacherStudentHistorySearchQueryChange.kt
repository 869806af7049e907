package com.quadenix.teacher

import androidx.compose.runtime.MutableState

private class TeacherStudentHistorySearchQueryChange(
    private val searchQuery: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores each new text as it is, with no trimming or checks.
     */
    override fun invoke(it: String) {
        searchQuery.value = it
    }
}
