/*
 * Adapts a role-change callback into a no-argument action that reports Student, so it can serve
 * directly as a click handler.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.AppRole

internal class RoleSectionSwitchToStudent(
    val onSwitchRole: (AppRole) -> Unit,
) : () -> Unit {
    override fun invoke() {
        switchToStudent(onSwitchRole)
    }

    companion object {
        private fun switchToStudent(onSwitchRole: (AppRole) -> Unit) {
            onSwitchRole(AppRole.Student)
        }
    }
}
