package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.velnomex.connect.ui.components.OhdScaffold

/** Shell of the owner's operator screens: a top bar with [title] and back. */
@Composable
internal fun OperatorScaffold(
    title: String,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
    content: @Composable (PaddingValues) -> Unit,
) = OhdScaffold(title = title, onBack = onBack, contentPadding = contentPadding, content = content)
