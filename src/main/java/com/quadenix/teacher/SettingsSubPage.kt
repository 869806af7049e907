/*
 * Lists the four settings sub-pages: Display, System, Update and Help.
 */
package com.quadenix.teacher

private enum class SettingsSubPage {
    Display,
    System,
    Update,
    Help
}
