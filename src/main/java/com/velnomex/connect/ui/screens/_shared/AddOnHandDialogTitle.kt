package com.velnomex.connect.ui.screens._shared

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velnomex.connect.ui.theme.OhdColors
import com.velnomex.connect.ui.theme.ohdBody

/** Title of the "Add to on-hand" dialog. */
internal val addOnHandDialogTitle: @Composable () -> Unit = {
    Text(
        text = "Add to on-hand",
        color = OhdColors.Ink,
        fontSize = 16.sp,
        fontWeight = FontWeight.W600,
        fontFamily = ohdBody,
    )
}
