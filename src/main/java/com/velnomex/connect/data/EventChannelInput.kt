package com.velnomex.connect.data

/** One channel value to attach to a newly-built event. */
data class EventChannelInput(
    val path: String,
    val scalar: OhdScalar,
)
