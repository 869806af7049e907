/*
 * Three levels, declared in the order Ok, Warning, Error.
 */
package com.quadenix.teacher.ui

enum class RuntimeLevel {
    Ok,
    Warning,
    Error,
}
