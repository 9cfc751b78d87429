package com.velnomex.connect.ui.screens.import_

import com.velnomex.connect.data.SamsungEcgImporter

/** Per-file state machine for one CSV row in the ECG import list. */
sealed interface EcgRowState {
    /** File picked but not yet parsed. */
    data object Picked : EcgRowState

    /** File parsed; metadata and waveform are available. */
    data class Parsed(
        /** Strip duration in seconds. */
        val durationSec: Double,
        /** Average heart rate, or null when unknown. */
        val avgHr: Double?,
        /** Classification label, if any. */
        val classification: String?,
        val meta: SamsungEcgImporter.StripMetadata,
        /** Decoded waveform samples. */
        val samples: FloatArray,
    ) : EcgRowState

    /** Import in progress. */
    data object Importing : EcgRowState

    /** Imported; holds the number of seconds emitted. */
    data class Imported(val secondsEmitted: Int) : EcgRowState

    /** Already imported. */
    data object Duplicate : EcgRowState

    /** Failed, with a message to show. */
    data class Failed(val message: String) : EcgRowState

    /** File is being parsed. */
    data object Parsing : EcgRowState
}
