package com.velnomex.connect.ui.nav

import com.velnomex.connect.ui.screens._shared.QuickMeasureKind

/** The quick measure named by a Measurement route's `preselect` argument (a kind's name); null when none. */
fun parsePreselect(raw: String): QuickMeasureKind? =
    QuickMeasureKind.entries.firstOrNull { it.name.equals(raw.trim(), ignoreCase = true) }
