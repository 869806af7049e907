/*
 * A no-argument action that does nothing when invoked, returning Unit.
 */
package com.quadenix.teacher

private object PracticePromptDetailAction5 : () -> Unit {
    override fun invoke() = Unit
}
