package com.velnomex.connect.data

/**
 * Mapping of one field path to the mode it is imported with.
 */
data class JsonlMapping(
    val path: String,
    val mode: Mode,
) {
    /**
     * Sealed, so an exhaustive `when` over Mode must handle Channel, Timestamp and Skip, including
     * any new variant.
     */
    sealed interface Mode {
        /** Map this path to a channel. */
        data class Channel(
            val channelPath: String,
            val type: ChannelType,
            val unit: String?,
        ) : Mode

        /** Use this field as the event timestamp. */
        data object Timestamp : Mode

        /** Don't import this field. */
        data object Skip : Mode
    }
}
