package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * 管理页面跳转或局部选择状态。
 */
@Composable
fun rememberStudentProfileSubPage() = remember { mutableStateOf<String?>(null) }
