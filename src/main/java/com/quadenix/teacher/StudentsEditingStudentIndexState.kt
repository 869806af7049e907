package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * 记录学生编辑时选中的学生索引。
 */
@Composable
fun rememberStudentsEditingStudentIndex() = remember { mutableStateOf<Int?>(null) }
