/*
 * Turns a no-argument callback into a call to generateAssignmentPrompt, passing the content
 * resolver of the Context captured at construction.
 */
package com.quadenix.teacher

import android.content.Context

import com.quadenix.teacher.ui.MainViewModel

internal class GenerateAssignmentPrompt(
    private val viewModel: MainViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.generateAssignmentPrompt(context.contentResolver)
    }
}
