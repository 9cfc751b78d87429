package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.theme.OhdColors
import com.velnomex.connect.ui.theme.ohdBody

/** One library and its licence, styled like the profile screens' hints. */
@Composable
internal fun LicenceItem(name: String, licence: String) {
    Column(modifier = Modifier.padding(vertical = 8.dp)) {
        Text(text = name, fontSize = 15.sp, fontWeight = FontWeight.W600, fontFamily = ohdBody)
        Text(text = licence, color = OhdColors.Muted, fontSize = 13.sp, fontWeight = FontWeight.W400, fontFamily = ohdBody)
    }
}

/** The libraries this build uses and their licences, one item each. */
@Composable
fun LicencesScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
) {
    OhdScaffold(title = "Licences", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(16.dp)) {
            // The singletons hold compiled item bodies (Function3 with Composer and change flags).
            item { LicencesScreenSingletons.composeLicence(this, currentComposer, 0) }
            item { LicencesScreenSingletons.kotlinLicence(this, currentComposer, 0) }
            item { LicencesScreenSingletons.jnaLicence(this, currentComposer, 0) }
        }
    }
}
