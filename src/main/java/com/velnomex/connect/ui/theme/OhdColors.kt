package com.velnomex.connect.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * OHD design tokens.
 *
 * All colors are hard-coded; no dark-mode tokens (light theme only).
 */
object OhdColors {
    /** Primary brand red. */
    val Red = Color(0xFFE11D2A)

    /** Brand red dark variant for emphasized danger / hover state. */
    val RedDark = Color(0xFFB5121E)

    /** Light red tint for backgrounds. */
    val RedTint = Color(0xFFFCE6E8)

    /** Success green. */
    val Success = Color(0xFF1F8E4A)

    /** Warn amber. */
    val Warn = Color(0xFFB57500)

    /** Ink (primary text). */
    val Ink = Color(0xFF0A0A0A)

    /** Soft ink (secondary text). */
    val InkSoft = Color(0xFF3A3A3A)

    /** Muted (captions / labels). */
    val Muted = Color(0xFF6B6B6B)

    /** Hairline border. */
    val Line = Color(0xFFE5E5E5)

    /** Soft line for inside-card dividers. */
    val LineSoft = Color(0xFFF2F2F2)

    /** Bg elevated (cards on top of bg). */
    val BgElevated = Color(0xFFFAFAFA)

    /** Default page bg. */
    val Bg = Color(0xFFFFFFFF)

    /** Pure white. */
    val White = Color(0xFFFFFFFF)
}
