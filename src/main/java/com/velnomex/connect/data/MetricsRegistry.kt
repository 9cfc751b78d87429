package com.velnomex.connect.data

/**
 * Catalogue of the metrics recorded by Connect Android.
 *
 * Namespaces in use:
 *
 *   - `measurement.*`: readings such as blood pressure, glucose, weight,
 *     temperature, heart rate, urine strip, SpO₂ and pain.
 *   - `symptom.*`: reported symptoms, each with severity, severity label and
 *     notes channels.
 *   - `medication.*`: medication doses taken.
 *   - `food.*`: food intake.
 *   - `activity.*`: Health Connect steps and sleep.
 */
object MetricsRegistry {
    /** Schema version of the registry. */
    const val SCHEMA_VERSION: Int = 1

    /** Every registered metric, in display order. */
    val all: List<MetricDef> = listOf(
        // ── measurement.* ──
        MetricDef(
            namespace = "measurement",
            name = "blood_pressure",
            description = "Blood pressure (Connect Android)",
            sensitivity = "general",
            discoverableInQuickLog = true,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("systolic_mmhg", "real", "mmHg", "systolic_mmhg"),
                ChannelDef("diastolic_mmhg", "real", "mmHg", "diastolic_mmhg"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            name = "glucose",
            description = "Blood glucose (Connect Android)",
            sensitivity = "general",
            discoverableInQuickLog = true,
            unitOptions = listOf("mmol/L", "mg/dL"),
            defaultUnit = "mmol/L",
            channels = listOf(
                ChannelDef("value", "real", null, "value"),
                ChannelDef("unit", "text", null, "unit"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            name = "weight",
            description = "Body weight (Connect Android + Health Connect)",
            sensitivity = "general",
            discoverableInQuickLog = true,
            unitOptions = listOf("kg", "lb"),
            defaultUnit = "kg",
            channels = listOf(
                ChannelDef("value", "real", null, "value"),
                ChannelDef("unit", "text", null, "unit"),
                ChannelDef("kg", "real", "kg", "kg"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            name = "temperature",
            description = "Body temperature (Connect Android + Health Connect)",
            sensitivity = "general",
            discoverableInQuickLog = true,
            unitOptions = listOf("°C", "°F"),
            defaultUnit = "°C",
            channels = listOf(
                ChannelDef("value", "real", null, "value"),
                ChannelDef("unit", "text", null, "unit"),
                ChannelDef("celsius", "real", "C", "celsius"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            name = "heart_rate",
            description = "Heart rate sample (Health Connect)",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(ChannelDef("bpm", "real", "bpm", "bpm")),
        ),
        MetricDef(
            namespace = "measurement",
            name = "urine_strip",
            description = "Urine dipstick reading (Connect Android UrineStripScreen)",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("glucose", "text", null, "glucose"),
                ChannelDef("ph", "text", null, "ph"),
                ChannelDef("protein", "text", null, "protein"),
                ChannelDef("leukocytes", "text", null, "leukocytes"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            name = "spo2",
            description = "Oxygen saturation (Health Connect)",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(ChannelDef("percentage", "real", "%", "percentage")),
        ),
        MetricDef(
            namespace = "measurement",
            name = "pain",
            description = "Pain score NRS 0-10 (Connect Android)",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("location", "text", null, "location"),
                ChannelDef("severity_nrs", "real", null, "severity_nrs"),
                ChannelDef("severity_label", "text", null, "severity_label"),
            ),
        ),

        // ── medication.* — dose taken ──
        MetricDef(
            namespace = "medication",
            name = "taken",
            description = "Medication dose taken (Connect Android)",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("name", "text", null, "med.name"),
                ChannelDef("dose", "real", null, "med.dose"),
                ChannelDef("unit", "text", null, "med.unit"),
            ),
        ),

        // ── food.* — food intake ──────────────────────────────────────
        MetricDef(
            namespace = "food",
            name = "eaten",
            description = "Food intake (Connect Android FoodDetail)",
            sensitivity = "lifestyle",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("name", "text", null, "name"),
                ChannelDef("grams", "real", "g", "grams"),
                ChannelDef("kcal", "real", "kcal", "kcal"),
                ChannelDef("carbs_g", "real", "g", "carbs_g"),
                ChannelDef("protein_g", "real", "g", "protein_g"),
                ChannelDef("fat_g", "real", "g", "fat_g"),
                ChannelDef("sugar_g", "real", "g", "sugar_g"),
            ),
        ),

        // ── symptom.* — one entry per symptom, sharing the same channels ──
        MetricDef(
            namespace = "symptom",
            name = "headache",
            description = "Headache",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "migraine",
            description = "Migraine",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "fatigue",
            description = "Fatigue",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "nausea",
            description = "Nausea",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "dizziness",
            description = "Dizziness",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "cough",
            description = "Cough",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "sore_throat",
            description = "Sore throat",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "fever",
            description = "Fever",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "stomach_pain",
            description = "Stomach pain",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "joint_pain",
            description = "Joint pain",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "back_pain",
            description = "Back pain",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "shortness_of_breath",
            description = "Shortness of breath",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "anxiety",
            description = "Anxiety",
            sensitivity = "mental_health",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "insomnia",
            description = "Insomnia",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            name = "other",
            description = "Other (free-text)",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),

        // ── activity.* — Health Connect steps / sleep ─────────────────────
        MetricDef(
            namespace = "activity",
            name = "steps",
            description = "Step count (Health Connect)",
            sensitivity = "lifestyle",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(ChannelDef("count", "int", null, "count")),
        ),
        MetricDef(
            namespace = "activity",
            name = "sleep",
            description = "Sleep session (Health Connect)",
            sensitivity = "general",
            discoverableInQuickLog = false,
            unitOptions = emptyList(),
            defaultUnit = null,
            channels = listOf(ChannelDef("duration_minutes", "int", "min", "duration_minutes")),
        ),
    )

    /** Metrics keyed by their event type; a later entry wins on a duplicate key. */
    private val byType: Map<String, MetricDef> = all.associateBy { it.eventType }

    /**
     * Look up a metric by its event type.
     * Returns null if the key isn't in the registry.
     */
    fun byEventType(type: String): MetricDef? = byType[type]

    /**
     * Look up a symptom metric by its name (e.g. `"headache"`), using the
     * key `symptom.<name>`.
     */
    fun bySymptomName(name: String): MetricDef? = byType["symptom.$name"]

    /** Measurements flagged as discoverable in the quick log. */
    fun quickMeasures(): List<MetricDef> =
        all.filter { it.namespace == "measurement" && it.discoverableInQuickLog }
}
