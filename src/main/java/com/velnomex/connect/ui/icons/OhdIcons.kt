package com.velnomex.connect.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.velnomex.connect.ui.theme.OhdColors
import kotlin.text.substringBefore

/** Per-event-type icon lookup. */
fun iconFor(eventType: String): ImageVector = visualFor(eventType).icon

/** Returns the (icon, tint) pair for an event type, chosen by its namespace prefix. */
fun visualFor(eventType: String): EventVisual {
    // Splits at the first dot, and a type with no dot is its own namespace. For example,
    // "food.meal" and "food" both give "food".
    val ns = eventType.substringBefore('.', eventType)
    // Matching is exact and case-sensitive, so unknown or empty namespaces get FileText with a
    // muted tint.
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
