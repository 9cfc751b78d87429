package com.velnomex.connect.data

/**
 * Describes how the importer should treat a single CSV column.
 */
data class CsvColumnMapping(
    /** 0-based column index in the CSV row. */
    val columnIndex: Int,
    val mode: Mode,
) {
    /**
     * Sealed, so a `when` expression over a column's mode must cover Channel, Skip and Timestamp
     * to compile.
     */
    sealed interface Mode {
        /** Emitted as a channel named [path] of scalar [type] with optional [unit]. */
        data class Channel(val path: String, val type: ChannelType, val unit: String?) : Mode
        /** Silently ignored. */
        data object Skip : Mode
        /** Used as the per-event timestamp. */
        data object Timestamp : Mode
    }
}
