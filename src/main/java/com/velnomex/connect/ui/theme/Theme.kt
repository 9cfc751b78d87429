package com.velnomex.connect.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * OHD Connect theme.
 *
 * Always uses the light OHD color scheme and paints the system bars with the
 * OHD background color, using dark bar icons.
 */
@Composable
fun OhdTheme(
    content: @Composable () -> Unit,
) {
    // Always the light scheme, whatever the system dark-mode setting.
    val colorScheme = OhdLightColorScheme

    val view = LocalView.current
    // Layout previews run in edit mode with no Activity window, so bar styling is skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            // A context that is not an Activity gives a null window, and the bars keep their
            // current colors.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                window.statusBarColor = OhdColors.Bg.toArgb()
                window.navigationBarColor = OhdColors.Bg.toArgb()
                WindowCompat.getInsetsController(window, view).apply {
                    // Light appearance draws dark icons, which stay readable on the light
                    // background.
                    isAppearanceLightStatusBars = true
                    isAppearanceLightNavigationBars = true
                }
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = ohdTypography,
        shapes = OhdShapes,
        content = content
    )
}

/**
 * Alternative name for [OhdTheme].
 */
@Composable
fun OhdConnectTheme(content: @Composable () -> Unit) = OhdTheme(content = content)
