/*
 * Defines the app's font family and a Material3 Typography built from the default scale. Ten named
 * styles are switched to ohdBody, and each keeps its default size, weight and spacing.
 */
package com.velnomex.connect.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontFamily

/** Body font of the OHD design; the platform's sans-serif. */
val ohdBody: FontFamily = FontFamily.SansSerif

/** Material3 type scale with every style in [ohdBody]. */
val ohdTypography: Typography = Typography().run {
    // run exposes the default styles by name, and copy replaces only the styles listed, so any
    // style not listed keeps the default font family.
    copy(
        displayLarge = displayLarge.copy(fontFamily = ohdBody),
        headlineMedium = headlineMedium.copy(fontFamily = ohdBody),
        headlineSmall = headlineSmall.copy(fontFamily = ohdBody),
        titleLarge = titleLarge.copy(fontFamily = ohdBody),
        titleMedium = titleMedium.copy(fontFamily = ohdBody),
        bodyLarge = bodyLarge.copy(fontFamily = ohdBody),
        bodyMedium = bodyMedium.copy(fontFamily = ohdBody),
        bodySmall = bodySmall.copy(fontFamily = ohdBody),
        labelLarge = labelLarge.copy(fontFamily = ohdBody),
        labelSmall = labelSmall.copy(fontFamily = ohdBody),
    )
}
