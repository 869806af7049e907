/*
 * Writes each new query string straight into the shared search state, replacing the old value as
 * given.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ReplicaTeacherHistorySearchChange(
    private val searchQuery: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(query: String) {
        searchQuery.value = query
    }
}
