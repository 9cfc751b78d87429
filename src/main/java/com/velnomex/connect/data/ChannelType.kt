package com.velnomex.connect.data

/** Scalar type of a channel value, with the key a [ChannelDef] uses for it. */
enum class ChannelType(val key: String) {
    Real("real"),
    Int("int"),
    Bool("bool"),
    Text("text");

    /** Parses [raw] into a scalar of this type; null when it isn't one. */
    fun parse(raw: String): OhdScalar? {
        val s = raw.trim()
        return when (this) {
            Real -> s.toDoubleOrNull()?.let { OhdScalar.Real(it) }
            Int -> s.toLongOrNull()?.let { OhdScalar.Int(it) }
            Bool -> s.lowercase().toBooleanStrictOrNull()?.let { OhdScalar.Bool(it) }
            Text -> if (s.isEmpty()) null else OhdScalar.Text(s)
        }
    }
}
