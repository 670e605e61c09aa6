/*
 * Light and dark mode labels, each with a lowercase string value.
 */
package com.telriro.premiumhelper.util.theme

enum class UiMode(val value: String) {
    LIGHT("light"),
    DARK("dark"),
    UNKNOWN("unknown")
}
