/*
 * Emits four student navigation items into a navigation bar's row scope: essay history, AI review,
 * practice and growth. Each item is selected when selectedTab equals its StudentTab value, and it
 * reports taps through onSelectTab. The caller owns the selection, so the highlight moves only
 * after a new selectedTab is passed back in.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.HistoryEdu
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.StudentTab

internal class StudentBottomBarItems(
    val selectedTab: StudentTab,
    val onSelectTab: (StudentTab) -> Unit,
)

@Composable
internal operator fun StudentBottomBarItems.invoke(navigationBar: RowScope) {
    /**
     * One colour set is built once and shared by all four items. Selected items use the primary
     * colour on a muted-surface indicator, and unselected items are muted.
     */
    val colors = NavigationBarItemDefaults.colors(
        selectedIconColor = BrandPrimary,
        selectedTextColor = BrandPrimary,
        indicatorColor = BrandSurfaceMuted,
        unselectedIconColor = BrandMuted,
        unselectedTextColor = BrandMuted,
    )
    /**
     * NavigationBarItem is a RowScope extension, so it must be called on the supplied scope. Items
     * appear in the order written.
     */
    navigationBar.NavigationBarItem(
        selected = selectedTab == StudentTab.History,
        onClick = { onSelectTab(StudentTab.History) },
        icon = { Icon(Icons.Outlined.Description, contentDescription = "我的作文") },
        label = { Text("我的作文") },
        colors = colors
    )
    navigationBar.NavigationBarItem(
        selected = selectedTab == StudentTab.AiReview,
        onClick = { onSelectTab(StudentTab.AiReview) },
        icon = { Icon(Icons.Outlined.AutoAwesome, contentDescription = "AI 点评") },
        label = { Text("AI 点评") },
        colors = colors
    )
    navigationBar.NavigationBarItem(
        selected = selectedTab == StudentTab.Practice,
        onClick = { onSelectTab(StudentTab.Practice) },
        icon = { Icon(Icons.Outlined.HistoryEdu, contentDescription = "随堂练笔") },
        label = { Text("随堂练笔") },
        colors = colors
    )
    navigationBar.NavigationBarItem(
        selected = selectedTab == StudentTab.Growth,
        onClick = { onSelectTab(StudentTab.Growth) },
        icon = { Icon(Icons.Outlined.AutoAwesome, contentDescription = "成长") },
        label = { Text("成长") },
        colors = colors
    )
}
