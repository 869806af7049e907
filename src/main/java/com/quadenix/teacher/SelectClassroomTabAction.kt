/*
 * Callback that always passes the Classroom tab to the supplied tab-selection handler.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.TeacherTab

/**
 * 底部导航选择动作，统一切换一级页面。
 */
internal class SelectClassroomTabAction(
    private val onSelectTab: (TeacherTab) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelectTab(TeacherTab.Classroom)
    }
}
