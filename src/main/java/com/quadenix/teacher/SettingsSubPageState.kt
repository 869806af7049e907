/*
 * Holds the open settings sub-page key, such as "Display", or null for none, kept across
 * recreation by rememberSaveable.
 */
package com.quadenix.teacher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun settingsSubPageState(): MutableState<String?> = rememberSaveable { mutableStateOf(null) }
