package com.velnomex.connect.data

/**
 * One metric definition; its event type is `namespace.name`.
 */
data class MetricDef(
    val namespace: String,
    val name: String,
    val description: String,
    val sensitivity: String,
    val discoverableInQuickLog: Boolean,
    val unitOptions: List<String>,
    val defaultUnit: String?,
    val channels: List<ChannelDef>,
) {
    /**
     * Rebuilt on every read; namespace "body" with name "weight" gives "body.weight".
     */
    val eventType: String get() = "$namespace.$name"
}
