/*
 * Two choices for how a prompt is entered: from a photo or typed by hand.
 */
package com.quadenix.teacher

internal enum class PromptInputMode {
    Photo,
    Manual
}
