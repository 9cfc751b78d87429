/*
 * Muted body-font instructions for exporting ECG CSV files from the phone and picking them from
 * Downloads.
 */
package com.velnomex.connect.ui.screens.import_

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velnomex.connect.ui.theme.OhdColors
import com.velnomex.connect.ui.theme.ohdBody

/**
 * A composable lambda value rather than a function, so it can be passed directly as slot content.
 */
internal val ImportSamsungEcgSubtitle: @Composable () -> Unit = {
    Text(
        "On your phone, open the Samsung Health Monitor app → Profile → ECG → ⋮ → " +
            "Export. The CSV files land in Downloads. Pick them below.",
        color = OhdColors.Muted,
        fontSize = 13.sp,
        fontWeight = FontWeight.W400,
        fontFamily = ohdBody,
        lineHeight = 19.sp,
    )
}
