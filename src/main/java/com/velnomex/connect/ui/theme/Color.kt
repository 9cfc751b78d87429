package com.velnomex.connect.ui.theme

import androidx.compose.material3.lightColorScheme

/** OHD light-mode Material3 color scheme. */
val OhdLightColorScheme = lightColorScheme(
    primary = OhdColors.Red,
    onPrimary = OhdColors.White,
    primaryContainer = OhdColors.RedTint,
    onPrimaryContainer = OhdColors.RedDark,
    secondary = OhdColors.Ink,
    onSecondary = OhdColors.White,
    background = OhdColors.Bg,
    onBackground = OhdColors.Ink,
    surface = OhdColors.Bg,
    onSurface = OhdColors.Ink,
    surfaceVariant = OhdColors.BgElevated,
    onSurfaceVariant = OhdColors.Muted,
    error = OhdColors.RedDark,
    onError = OhdColors.White,
    outline = OhdColors.Line,
    outlineVariant = OhdColors.LineSoft,
)
