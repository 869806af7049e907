/*
 * Enumerates exactly two modes, Create and Edit, with no further state.
 */
package com.quadenix.teacher

enum class ClassEditorMode {
    Create,
    Edit
}
