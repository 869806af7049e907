/*
 * Lays out the teacher navigation bar as five ReplicaTeacherNavItem entries in a fixed order:
 * Classroom, Settings, Review, History and Profile. An entry is selected when its tab equals
 * selectedTab. Clicks pass the entry's tab to onSelectTab. The caller owns the selected tab and
 * supplies it again after each change.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.PersonOutline
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.TeacherTab

internal class TeacherBottomBarContent(
    private val selectedTab: TeacherTab,
    private val onSelectTab: (TeacherTab) -> Unit,
) {
    /**
     * This is a RowScope extension, so it must run inside a row scope such as a navigation bar's
     * content.
     */
    @Composable
    operator fun RowScope.invoke() {
        ReplicaTeacherNavItem(
            selected = selectedTab == TeacherTab.Classroom,
            label = "\u73ed\u7ea7\u7ba1\u7406",
            icon = Icons.Rounded.Groups,
            onClick = SelectClassroomTabAction(onSelectTab),
        )
        ReplicaTeacherNavItem(
            selected = selectedTab == TeacherTab.Settings,
            label = "\u6279\u6539\u8bbe\u7f6e",
            icon = Icons.Rounded.Settings,
            onClick = { onSelectTab(TeacherTab.Settings) },
        )
        ReplicaTeacherNavItem(
            selected = selectedTab == TeacherTab.Review,
            label = "\u667a\u80fd\u6279\u6539",
            icon = Icons.Rounded.Edit,
            onClick = { onSelectTab(TeacherTab.Review) },
        )
        ReplicaTeacherNavItem(
            selected = selectedTab == TeacherTab.History,
            label = "\u5386\u53f2\u6863\u6848",
            icon = Icons.Rounded.History,
            onClick = { onSelectTab(TeacherTab.History) },
        )
        ReplicaTeacherNavItem(
            selected = selectedTab == TeacherTab.Profile,
            label = "\u4e2a\u4eba\u4e2d\u5fc3",
            icon = Icons.Rounded.PersonOutline,
            onClick = { onSelectTab(TeacherTab.Profile) },
        )
    }
}
