/*
 * Copies each new search query into the shared state unchanged, so it can act as a text field's
 * change handler.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ScheduleSearchQueryChange(
    private val scheduleSearchQueryState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(query: String) {
        scheduleSearchQueryState.value = query
    }
}
