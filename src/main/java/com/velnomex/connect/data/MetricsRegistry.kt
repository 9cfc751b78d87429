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
            eventType = "blood_pressure",
            label = "Blood pressure (Connect Android)",
            category = "general",
            discoverableInQuickLog = true,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("systolic_mmhg", "real", "mmHg", "systolic_mmhg"),
                ChannelDef("diastolic_mmhg", "real", "mmHg", "diastolic_mmhg"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            eventType = "glucose",
            label = "Blood glucose (Connect Android)",
            category = "general",
            discoverableInQuickLog = true,
            supportedUnits = listOf("mmol/L", "mg/dL"),
            defaultUnit = "mmol/L",
            channels = listOf(
                ChannelDef("value", "real", null, "value"),
                ChannelDef("unit", "text", null, "unit"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            eventType = "weight",
            label = "Body weight (Connect Android + Health Connect)",
            category = "general",
            discoverableInQuickLog = true,
            supportedUnits = listOf("kg", "lb"),
            defaultUnit = "kg",
            channels = listOf(
                ChannelDef("value", "real", null, "value"),
                ChannelDef("unit", "text", null, "unit"),
                ChannelDef("kg", "real", "kg", "kg"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            eventType = "temperature",
            label = "Body temperature (Connect Android + Health Connect)",
            category = "general",
            discoverableInQuickLog = true,
            supportedUnits = listOf("°C", "°F"),
            defaultUnit = "°C",
            channels = listOf(
                ChannelDef("value", "real", null, "value"),
                ChannelDef("unit", "text", null, "unit"),
                ChannelDef("celsius", "real", "C", "celsius"),
            ),
        ),
        MetricDef(
            namespace = "measurement",
            eventType = "heart_rate",
            label = "Heart rate sample (Health Connect)",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(ChannelDef("bpm", "real", "bpm", "bpm")),
        ),
        MetricDef(
            namespace = "measurement",
            eventType = "urine_strip",
            label = "Urine dipstick reading (Connect Android UrineStripScreen)",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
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
            eventType = "spo2",
            label = "Oxygen saturation (Health Connect)",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(ChannelDef("percentage", "real", "%", "percentage")),
        ),
        MetricDef(
            namespace = "measurement",
            eventType = "pain",
            label = "Pain score NRS 0-10 (Connect Android)",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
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
            eventType = "taken",
            label = "Medication dose taken (Connect Android)",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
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
            eventType = "eaten",
            label = "Food intake (Connect Android FoodDetail)",
            category = "lifestyle",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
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
            eventType = "headache",
            label = "Headache",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "migraine",
            label = "Migraine",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "fatigue",
            label = "Fatigue",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "nausea",
            label = "Nausea",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "dizziness",
            label = "Dizziness",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "cough",
            label = "Cough",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "sore_throat",
            label = "Sore throat",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "fever",
            label = "Fever",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "stomach_pain",
            label = "Stomach pain",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "joint_pain",
            label = "Joint pain",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "back_pain",
            label = "Back pain",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "shortness_of_breath",
            label = "Shortness of breath",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "anxiety",
            label = "Anxiety",
            category = "mental_health",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "insomnia",
            label = "Insomnia",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(
                ChannelDef("severity", "real", null, "severity"),
                ChannelDef("severity_label", "text", null, "severity_label"),
                ChannelDef("notes", "text", null, "notes"),
            ),
        ),
        MetricDef(
            namespace = "symptom",
            eventType = "other",
            label = "Other (free-text)",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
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
            eventType = "steps",
            label = "Step count (Health Connect)",
            category = "lifestyle",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
            defaultUnit = null,
            channels = listOf(ChannelDef("count", "int", null, "count")),
        ),
        MetricDef(
            namespace = "activity",
            eventType = "sleep",
            label = "Sleep session (Health Connect)",
            category = "general",
            discoverableInQuickLog = false,
            supportedUnits = emptyList(),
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
