/*
 * Binds the stored focus and instruction into a no-argument action that forwards both, in that
 * order, to onSubmit.
 */
package com.quadenix.teacher

internal class SubmitAction(
    private val onSubmit: (String, String) -> Unit,
    private val practiceFocus: String,
    private val practiceInstruction: String
) : () -> Unit {
    override fun invoke() {
        onSubmit(practiceFocus, practiceInstruction)
    }
}
