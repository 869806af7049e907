package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * 控制添加学生弹窗的显示状态。
 */
@Composable
fun rememberShowAddStudentDialog() = remember { mutableStateOf(false) }
