package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * 管理弹窗和输入框的开关状态。
 */
@Composable
fun rememberStudentShowPasswordEditor() = remember { mutableStateOf(false) }
