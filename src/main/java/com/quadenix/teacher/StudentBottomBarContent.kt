/*
 * Draws the student navigation bar as four items in a fixed order: History, AiReview, Practice and
 * Growth. An item is selected when its tab equals selectedTab, and a click passes that item's own
 * tab to onSelectTab. The class holds no selection state of its own. The caller owns the current
 * tab and must supply the new value before the highlight can move.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.material.icons.rounded.Assignment
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.quadenix.teacher.ui.StudentTab

private class StudentBottomBarContent(
    private val selectedTab: StudentTab,
    private val onSelectTab: (StudentTab) -> Unit,
) {
    /**
     * This is a RowScope extension because NavigationBarItem can only be called inside a RowScope.
     * Invoke it from a NavigationBar's content lambda or another row.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Each icon passes a null content description, so only the text label describes the item
        // to accessibility services.
        NavigationBarItem(
            selected = selectedTab == StudentTab.History,
            onClick = { onSelectTab(StudentTab.History) },
            icon = { Icon(Icons.Rounded.History, null) },
            label = { Text("\u5386\u53f2") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = BrandPrimary,
                selectedTextColor = BrandPrimary,
                indicatorColor = Color.Transparent,
                unselectedIconColor = BrandMuted,
                unselectedTextColor = BrandMuted,
            ),
        )
        // Clicking the already-selected item still calls onSelectTab with the same tab. Any
        // deduplication is left to the callback.
        NavigationBarItem(
            selected = selectedTab == StudentTab.AiReview,
            onClick = { onSelectTab(StudentTab.AiReview) },
            icon = { Icon(Icons.Rounded.AutoAwesome, null) },
            label = { Text("\u6279\u6539") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = BrandPrimary,
                selectedTextColor = BrandPrimary,
                indicatorColor = Color.Transparent,
                unselectedIconColor = BrandMuted,
                unselectedTextColor = BrandMuted,
            ),
        )
        NavigationBarItem(
            selected = selectedTab == StudentTab.Practice,
            onClick = { onSelectTab(StudentTab.Practice) },
            icon = { Icon(Icons.Rounded.Assignment, null) },
            label = { Text("\u7ec3\u4e60") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = BrandPrimary,
                selectedTextColor = BrandPrimary,
                indicatorColor = Color.Transparent,
                unselectedIconColor = BrandMuted,
                unselectedTextColor = BrandMuted,
            ),
        )
        NavigationBarItem(
            selected = selectedTab == StudentTab.Growth,
            onClick = { onSelectTab(StudentTab.Growth) },
            icon = { Icon(Icons.AutoMirrored.Rounded.TrendingUp, null) },
            label = { Text("\u6210\u957f") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = BrandPrimary,
                selectedTextColor = BrandPrimary,
                indicatorColor = Color.Transparent,
                unselectedIconColor = BrandMuted,
                unselectedTextColor = BrandMuted,
            ),
        )
    }
}
