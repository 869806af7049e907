/*
 * Callback that moves the shared page index back one page, clamped so it never drops below zero.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

/**
 * 处理翻页或分页交互。
 */
internal class PreviousPageAction(
    private val pageIndex: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        pageIndex.value = (pageIndex.value - 1).coerceAtLeast(0)
    }
}
