/*
 * Two test helpers: one counts the semantics nodes that carry a given text, and the other pumps a
 * test dispatcher until a condition holds or a wall-clock deadline passes.
 */
package com.quadenix.teacher

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestDispatcher

/**
 * Searches the unmerged tree, so text inside merged parents such as buttons still counts, and
 * returns 0 instead of failing when nothing matches.
 */
fun ComposeTestRule.onAllNodesWithTextCount(text: String, substring: Boolean = false): Int =
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().size

/** Runs the dispatcher's queued work until [condition] holds; after [timeoutMs] fails with [describe]'s text. */
@OptIn(ExperimentalCoroutinesApi::class)
fun TestDispatcher.settle(timeoutMs: Long, describe: () -> String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        scheduler.advanceUntilIdle()
        check(System.currentTimeMillis() < end) { "timed out: ${describe()}" }
        Thread.sleep(20)
    }
}
