/*
 * Provides home-screen UI pieces as stored composable lambdas: a search placeholder text, plus
 * search, clear, menu and record icons. Each lambda is created once in the object and delegates to
 * a private composable, so every use passes the same instance. All text and content descriptions
 * come from string resources, so they follow the device locale.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralroza.musiccutter.R

internal object HomeScreenSingletons {
    val searchPlaceholderLambda: @Composable () -> Unit =
        @Composable {
            SearchPlaceholder()
        }

    val searchIconLambda: @Composable () -> Unit =
        @Composable {
            SearchIcon()
        }

    val clearIconLambda: @Composable () -> Unit =
        @Composable {
            ClearIcon()
        }

    val menuIconLambda: @Composable () -> Unit =
        @Composable {
            MenuIcon()
        }

    val recordIconLambda: @Composable () -> Unit =
        @Composable {
            RecordIcon()
        }

    @Composable
    private fun SearchPlaceholder() {
        // Drawn in onSurfaceVariant with the bodyMedium style, which sets it apart from the
        // default onSurface content colour.
        Text(
            text = stringResource(R.string.search_placeholder),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    @Composable
    private fun SearchIcon() {
        // Each icon carries a localized content description, which accessibility services
        // announce.
        Icon(
            painter = painterResource(R.drawable.ic_search),
            contentDescription = stringResource(R.string.search)
        )
    }

    @Composable
    private fun ClearIcon() {
        // This is the only icon here that sets an explicit tint, outline. The others keep Icon's
        // default content-colour tint.
        Icon(
            painter = painterResource(R.drawable.ic_clear),
            contentDescription = stringResource(R.string.clear_search),
            tint = MaterialTheme.colorScheme.outline
        )
    }

    @Composable
    private fun MenuIcon() {
        Icon(
            painter = painterResource(R.drawable.ic_menu),
            contentDescription = stringResource(R.string.navigation_drawer_open)
        )
    }

    @Composable
    private fun RecordIcon() {
        Icon(
            painter = painterResource(R.drawable.ic_mic),
            contentDescription = stringResource(R.string.record_the_new_audio_file)
        )
    }
}
