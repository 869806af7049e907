/*
 * Four student tab values; their ordinals follow declaration order.
 */
package com.quadenix.teacher.ui

enum class StudentTab {
    History,
    AiReview,
    Practice,
    Growth
}
