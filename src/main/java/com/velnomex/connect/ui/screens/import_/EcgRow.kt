package com.velnomex.connect.ui.screens.import_

import android.net.Uri

/** One picked CSV file with its current import state. */
data class EcgRow(val uri: Uri, val filename: String, val state: EcgRowState)
