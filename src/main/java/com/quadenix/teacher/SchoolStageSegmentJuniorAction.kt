/*
 * Adapts a stage-change callback into a no-argument action that always reports SchoolStage.Junior.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.SchoolStage

internal class SchoolStageSegmentJuniorAction(
    private val onStageChange: (SchoolStage) -> Unit,
) : () -> Unit {
    override fun invoke() = onStageChange(SchoolStage.Junior)
}
