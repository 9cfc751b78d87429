package com.velnomex.connect.data

import uniffi.ohd_storage.ChannelValueDto
import uniffi.ohd_storage.ValueKind

/** One channel value as the app builds it. */
sealed interface OhdScalar {
    data class Real(val value: Double) : OhdScalar
    data class Int(val value: Long) : OhdScalar
    data class Bool(val value: Boolean) : OhdScalar
    data class Text(val value: String) : OhdScalar
}

/** The store's form of this channel value. */
fun EventChannelInput.toChannelValueDto(): ChannelValueDto = when (val s = scalar) {
    is OhdScalar.Real -> ChannelValueDto(path, ValueKind.REAL, s.value, null, null, null, null)
    is OhdScalar.Int -> ChannelValueDto(path, ValueKind.INT, null, s.value, null, null, null)
    is OhdScalar.Bool -> ChannelValueDto(path, ValueKind.BOOL, null, null, s.value, null, null)
    is OhdScalar.Text -> ChannelValueDto(path, ValueKind.TEXT, null, null, null, s.value, null)
}

/** Display text of a stored channel value. */
fun ChannelValueDto.displayValue(): String = when (valueKind) {
    ValueKind.REAL -> realValue?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
    ValueKind.INT -> intValue?.toString()
    ValueKind.BOOL -> boolValue?.toString()
    ValueKind.TEXT -> textValue
    ValueKind.ENUM_ORDINAL -> enumOrdinal?.toString()
}.orEmpty()
