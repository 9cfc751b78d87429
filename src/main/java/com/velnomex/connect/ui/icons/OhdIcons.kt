/*
 * Maps an event type string to an icon and tint by its namespace prefix, and defines the app's
 * icon set as filled vector shapes. visualFor chooses the EventVisual, and iconFor keeps only its
 * icon. Each OhdIcons value is built once by solidIcon when the object is first used.
 */
package com.velnomex.connect.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import com.velnomex.connect.ui.theme.OhdColors
import kotlin.text.substringBefore

/** Per-event-type icon lookup. */
fun iconFor(eventType: String): ImageVector = visualFor(eventType).icon

/** Returns the (icon, tint) pair for an event type, chosen by its namespace prefix. */
fun visualFor(eventType: String): EventVisual {
    // The whole string is the fallback, so "food.meal" gives "food", a dotless "food" gives
    // "food", and ".x" gives an empty namespace.
    val ns = eventType.substringBefore('.', eventType)
    // Matching is exact and case-sensitive, so "Food.meal" falls to the else branch and gets
    // FileText with the Muted tint.
    return when (ns) {
        "measurement" -> EventVisual(OhdIcons.Activity, OhdColors.Red)
        "medication" -> EventVisual(OhdIcons.Pill, OhdColors.Red)
        "symptom" -> EventVisual(OhdIcons.Thermometer, OhdColors.Red)
        "food" -> EventVisual(OhdIcons.Utensils, Color(0xFFE07A1B))
        "activity" -> EventVisual(OhdIcons.Dumbbell, Color(0xFF1F8E4A))
        "emergency" -> EventVisual(OhdIcons.ShieldCheck, OhdColors.Red)
        else -> EventVisual(OhdIcons.FileText, OhdColors.Muted)
    }
}

/**
 * The app's icons. Each is a plain placeholder: one solid shape, a different shape per icon so
 * that they can be told apart.
 */
object OhdIcons {
    /**
     * Path coordinates are in the 24 by 24 viewport that solidIcon sets.
     */
    val Activity = solidIcon("Activity", "M12,3L21,20L3,20Z")
    val Pill = solidIcon("Pill", "M7,8H17A4,4 0 0 1 17,16H7A4,4 0 0 1 7,8Z")
    val Thermometer = solidIcon("Thermometer", "M10,2H14V22H10Z")
    val Utensils = solidIcon("Utensils", "M12,3A9,9 0 1 1 11.99,3Z")
    val Dumbbell = solidIcon("Dumbbell", "M2,10H22V14H2Z")
    val ShieldCheck = solidIcon("ShieldCheck", "M12,2L20,5V12L12,22L4,12V5Z")
    val FileText = solidIcon("FileText", "M5,3H19V21H5Z")
    val Droplets = solidIcon("Droplets", "M12,2L19,12L12,22L5,12Z")
    val HeartPulse = solidIcon("HeartPulse", "M3,5H21L12,20Z")
    val Phone = solidIcon("Phone", "M8,2H16V22H8Z")
    val Cloud = solidIcon("Cloud", "M2,12A10,6 0 1 0 22,12A10,6 0 1 0 2,12Z")
    val Server = solidIcon("Server", "M7,3H17L22,12L17,21H7L2,12Z")
    val Building = solidIcon("Building", "M9,2H15V9H22V15H15V22H9V15H2V9H9Z")
    val Bell = solidIcon("Bell", "M3,18A9,9 0 0 1 21,18Z")
}

/**
 * Viewport and default size are both 24, so one path unit is one dp. There is no stroke, so only
 * the black filled area is drawn.
 */
private fun solidIcon(name: String, pathData: String): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .addPath(addPathNodes(pathData), fill = SolidColor(Color.Black))
        .build()
