/*
 * Wraps composable content in MaterialTheme with a colour scheme picked from the dark flag, the
 * dynamic-colour flag and the Android version. It also provides the matching CustomColors through
 * ColorSchemes.LocalCustomColors, so that content can read them with customColors.
 */
package ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val colorScheme =
        when {
            // Dynamic colour needs API 31 (S) or later. Below that, or with dynamicColor false
            // (its default), the fixed palette schemes are used.
            dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                if (darkTheme) {
                    dynamicDarkColorScheme(LocalContext.current)
                } else {
                    dynamicLightColorScheme(LocalContext.current)
                }
            }

            darkTheme -> ColorSchemes.DarkColorScheme
            else -> ColorSchemes.LightColorScheme
        }

    // Custom colours follow darkTheme alone, so they stay on the fixed palettes even when dynamic
    // colour is active.
    val customColorScheme =
        when {
            darkTheme -> ColorSchemes.DarkCustomColors
            else -> ColorSchemes.LightCustomColors
        }

    CompositionLocalProvider(ColorSchemes.LocalCustomColors provides customColorScheme) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content,
        )
    }
}
