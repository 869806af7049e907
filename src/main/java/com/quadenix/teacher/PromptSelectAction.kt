/*
 * Binds one prompt to a no-argument callback that passes prompt.id to onSelectPrompt each time it
 * is invoked.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.PracticePrompt

internal class PromptSelectAction(
    private val onSelectPrompt: (String) -> Unit,
    private val prompt: PracticePrompt
) : () -> Unit {
    override fun invoke() {
        onSelectPrompt(prompt.id)
    }
}
