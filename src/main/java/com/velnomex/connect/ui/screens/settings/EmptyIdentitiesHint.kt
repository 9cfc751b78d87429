package com.velnomex.connect.ui.screens.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velnomex.connect.ui.theme.OhdColors
import com.velnomex.connect.ui.theme.ohdBody

/**
 * Inner `@Composable () -> Unit` for [ProfileIdentitiesScreenSingletons.emptyHint]
 * (the empty-identities hint).
 */
internal val EmptyIdentitiesHint: @Composable () -> Unit = {
  Text(text = "No identities linked yet.",
      color = OhdColors.Muted,
      fontSize = 13.sp,
      fontWeight = FontWeight.W400,
      fontFamily = ohdBody)
}
