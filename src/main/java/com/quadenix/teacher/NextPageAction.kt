/*
 * Callback that moves the shared page index forward one page, clamped so it never passes
 * totalPages - 1.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

/**
 * 处理翻页或分页交互。
 */
internal class NextPageAction(
    private val totalPages: Int,
    private val pageIndex: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        pageIndex.value = (pageIndex.value + 1).coerceAtMost(totalPages - 1)
    }
}
