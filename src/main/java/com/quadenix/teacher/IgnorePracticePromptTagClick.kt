/*
 * A shared no-argument action that does nothing when invoked, returning Unit.
 */
package com.quadenix.teacher

internal object IgnorePracticePromptTagClick : () -> Unit {
    override fun invoke() = Unit
}
