/*
 * Adapts a role-change callback into a no-argument action that reports Teacher, so it can serve
 * directly as a click handler.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AppRole

internal class RoleSectionSwitchToTeacher(
    val onSwitchRole: (AppRole) -> Unit,
) : () -> Unit {
    override fun invoke() {
        switchToTeacher(onSwitchRole)
    }

    companion object {
        private fun switchToTeacher(onSwitchRole: (AppRole) -> Unit) {
            onSwitchRole(AppRole.Teacher)
        }
    }
}
