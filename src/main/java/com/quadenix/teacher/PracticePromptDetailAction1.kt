package com.quadenix.teacher

internal object PracticePromptDetailAction1 : () -> Unit {
    /**
     * Does nothing; the object is a single reusable no-argument callback.
     */
    override fun invoke() = Unit
}
