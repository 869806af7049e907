/*
 * Remembers whether the password editor is open, starting false and kept across recreation by
 * rememberSaveable.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun showPasswordEditorState(): MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
