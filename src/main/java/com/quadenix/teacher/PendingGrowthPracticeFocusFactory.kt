/*
 * Each call creates a fresh Compose state for a growth practice focus, starting null.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val PendingGrowthPracticeFocusFactory: () -> MutableState<String?> = { mutableStateOf(null) }
