package com.velnomex.connect.data

import android.content.Context
import com.velnomex.connect.ui.screens._shared.CustomMetric
import com.velnomex.connect.ui.screens._shared.CustomMetricValueType
import org.json.JSONArray
import org.json.JSONObject

/** One field of a custom form: its label and the type of value it takes. */
data class FormField(val label: String, val type: ChannelType) {
    /** The channel path the field's value is stored under. */
    val path: String get() = slugOf(label)
}

/** A custom form built in the Form builder; logged as `form.<slug>`, one channel per field. */
data class FormSpec(val name: String, val fields: List<FormField>) {
    val eventType: String get() = "form." + slugOf(name).ifEmpty { "untitled_form" }
}

/** Lowercase letters, digits and underscores: "Mood score" gives "mood_score". */
internal fun slugOf(text: String): String = text.trim().lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')

/** Saved forms and custom measurements, kept in prefs as JSON arrays. */
internal object LoggingStore {
    private const val FORMS = "forms"
    private const val CUSTOM = "custom_metrics"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_logging", Context.MODE_PRIVATE)

    private fun read(ctx: Context, key: String): List<JSONObject> {
        val arr = JSONArray(prefs(ctx).getString(key, "[]"))
        return List(arr.length()) { arr.getJSONObject(it) }
    }

    private fun write(ctx: Context, key: String, items: List<JSONObject>) {
        prefs(ctx).edit().putString(key, JSONArray(items).toString()).apply()
    }

    fun forms(ctx: Context): List<FormSpec> = read(ctx, FORMS).map { o ->
        val fields = o.getJSONArray("fields")
        FormSpec(
            name = o.getString("name"),
            fields = List(fields.length()) { i ->
                fields.getJSONObject(i).let { FormField(it.getString("label"), ChannelType.valueOf(it.getString("type"))) }
            },
        )
    }

    /** Saves [spec], replacing a kept form of the same event type. */
    fun saveForm(ctx: Context, spec: FormSpec) {
        write(ctx, FORMS, (forms(ctx).filter { it.eventType != spec.eventType } + spec).map { it.toJson() })
    }

    fun deleteForm(ctx: Context, spec: FormSpec) {
        write(ctx, FORMS, forms(ctx).filter { it != spec }.map { it.toJson() })
    }

    fun customMetrics(ctx: Context): List<CustomMetric> = read(ctx, CUSTOM).map { o ->
        CustomMetric(
            namespace = o.getString("namespace"),
            name = o.getString("name"),
            description = o.getString("description"),
            valueType = CustomMetricValueType.valueOf(o.getString("valueType")),
            unit = o.optString("unit").ifBlank { null },
        )
    }

    /** Saves [metric], replacing one with the same `namespace.name`. */
    fun saveCustomMetric(ctx: Context, metric: CustomMetric) {
        val kept = customMetrics(ctx).filter { it.namespace != metric.namespace || it.name != metric.name } + metric
        write(ctx, CUSTOM, kept.map { it.toJson() })
    }

    fun deleteCustomMetric(ctx: Context, metric: CustomMetric) {
        write(ctx, CUSTOM, customMetrics(ctx).filter { it != metric }.map { it.toJson() })
    }

    private fun FormSpec.toJson() = JSONObject().put("name", name)
        .put("fields", JSONArray(fields.map { JSONObject().put("label", it.label).put("type", it.type.name) }))

    private fun CustomMetric.toJson() = JSONObject().put("namespace", namespace).put("name", name)
        .put("description", description).put("valueType", valueType.name).put("unit", unit.orEmpty())
}
