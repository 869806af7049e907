package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * 记录学生列表的当前页码。
 */
@Composable
fun rememberStudentsPageIndex() = remember { mutableStateOf(0) }
