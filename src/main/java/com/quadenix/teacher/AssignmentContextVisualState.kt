/*
 * Bundles a label, a RuntimeLevel and a note into one immutable value.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.RuntimeLevel

data class AssignmentContextVisualState(
    val label: String,
    val level: RuntimeLevel,
    val note: String
)
