/*
 * Wraps Material 3's Scaffold with a TopAppBar showing a title, an optional back arrow and
 * text-button actions. The host's contentPadding becomes padding around the whole Scaffold, top
 * bar included. The content slot receives the Scaffold's own inner padding, which leaves room for
 * the bar.
 */
package com.velnomex.connect.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.foundation.layout.padding

/**
 * A screen with a top bar: [title], a back button when [onBack] is given, and [actions]. The
 * content gets the inner padding, which already includes the host's [contentPadding].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OhdScaffold(
    title: String,
    onBack: (() -> Unit)?,
    contentPadding: PaddingValues,
    actions: List<TopBarAction> = emptyList(),
    content: @Composable (PaddingValues) -> Unit,
) {
    // The layout direction is needed to resolve start and end padding, so right-to-left layouts
    // inset the correct side.
    val dir = LocalLayoutDirection.current
    // Padding is applied as a modifier on the Scaffold itself, so the top bar is inset by the
    // host's padding too.
    Scaffold(
        modifier = Modifier.padding(
            start = contentPadding.calculateStartPadding(dir),
            top = contentPadding.calculateTopPadding(),
            end = contentPadding.calculateEndPadding(dir),
            bottom = contentPadding.calculateBottomPadding(),
        ),
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) {
                        // Without onBack the navigation slot stays empty and no back arrow is
                        // shown.
                        IconButton(onClick = onBack) {
                            // The AutoMirrored arrow flips to point right in right-to-left
                            // layouts.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = {
                    actions.forEach { a ->
                        TextButton(onClick = a.onClick, enabled = a.enabled) { Text(a.label) }
                    }
                },
            )
        },
        content = content,
    )
}
