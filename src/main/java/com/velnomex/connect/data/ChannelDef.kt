package com.velnomex.connect.data

/**
 * One channel of a metric: its display [name], value [type] ("real", "int", "bool", "text"),
 * optional [unit], and the [path] it is stored under.
 */
data class ChannelDef(
    val name: String,
    val type: String,
    val unit: String?,
    val path: String,
)
